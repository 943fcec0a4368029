/*
 * Handles the confirmation's No: closes only the alert, leaving the edit dialog and its selections
 * open, and clears the static pendingRestore flag.
 */
package com.zensatia.critdice;

import android.view.View;

class KeepEditingClickListener implements View.OnClickListener {
    final DiceSoundDialogFragment owner;
    final SimpleAlertDialog dialog;

    KeepEditingClickListener(DiceSoundDialogFragment owner, SimpleAlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        DiceSoundDialogFragment.pendingRestore = false;
    }
}
