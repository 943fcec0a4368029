/*
 * Click handler that dismisses the given about dialog fragment, for any view it is attached to.
 */
package com.zensatia.critdice;

import android.view.View;

class SimpleClickListener implements View.OnClickListener {
	final AboutDialogFragment target;

	SimpleClickListener(AboutDialogFragment target) {
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		target.dismiss();
	}
}
