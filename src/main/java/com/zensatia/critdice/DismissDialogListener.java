/*
 * Handles the cancel button of the overwrite prompt by closing only that prompt, so the edit
 * dialog stays open with its entries.
 */
package com.zensatia.critdice;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final EditFavoriteFragment fragment;
    final SimpleAlertDialog dialog;

    DismissDialogListener(EditFavoriteFragment fragment, SimpleAlertDialog dialog) {
        this.fragment=fragment;
        this.dialog=dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
