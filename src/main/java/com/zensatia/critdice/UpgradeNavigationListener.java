/*
 * Closes the upgrade dialog when the toolbar navigation control is clicked, by calling dismiss on
 * the fragment given to its constructor.
 */
package com.zensatia.critdice;

import android.view.View;

/*
 * Listener for toolbar navigation clicked.
 */

class UpgradeNavigationListener implements View.OnClickListener
{
    final UpgradeDialogFragment fragment;

    UpgradeNavigationListener(UpgradeDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.dismiss();
    }
}
