/*
 * Handles the confirmation's Yes: closes the alert, clears the dialog's pending restore so no old
 * state comes back, hides the keyboard, then dismisses the edit dialog.
 */
package com.zensatia.critdice;

import android.view.View;

class DiscardClickListener implements View.OnClickListener {
    final DiceSoundDialogFragment owner;
    final SimpleAlertDialog dialog;

    DiscardClickListener(DiceSoundDialogFragment owner, SimpleAlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        DiceSoundDialogFragment.pendingRestore = false;
        MainActivity.hideKeyboard(owner.getActivity(), owner.getView());
        owner.dismiss();
    }
}
