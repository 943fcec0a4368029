/*
 * Cancel handler for a history confirmation dialog: dismisses the dialog and changes nothing else.
 */
package com.zensatia.critdice;

import android.view.View;

class HistoryCancelClickListener implements View.OnClickListener {
	final SimpleAlertDialog dialog;
	final HistoryFragment fragment;

	HistoryCancelClickListener(HistoryFragment fragment, SimpleAlertDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
