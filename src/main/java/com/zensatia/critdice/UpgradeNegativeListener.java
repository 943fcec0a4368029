/*
 * Closes the upgrade dialog when the cancel button is clicked, by calling dismiss on the fragment
 * given to its constructor.
 */
package com.zensatia.critdice;

import android.view.View;

/*
 * Listener for cancel button clicked.
 */

class UpgradeNegativeListener implements View.OnClickListener
{
    final UpgradeDialogFragment fragment;

    UpgradeNegativeListener(UpgradeDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
    }
}
