package com.zensatia.critdice;

import android.view.View;

/*
 * Listener for upgrade button clicked on upgrade.
 */

class UpgradePositiveListener implements View.OnClickListener
{
    final UpgradeDialogFragment fragment;

    UpgradePositiveListener(UpgradeDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Calls the fragment's dismiss() first, then notifies MainActivity through
        // onEliteUpgradeRequested.
        fragment.dismiss();
        MainActivity.getInstance().onEliteUpgradeRequested();
    }
}
