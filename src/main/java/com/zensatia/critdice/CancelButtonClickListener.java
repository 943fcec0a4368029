/*
 * Routes a tap on the dialog's cancel button to the owning dialog's confirmClose, which may ask
 * before closing.
 */
package com.zensatia.critdice;

import android.view.View;

class CancelButtonClickListener implements View.OnClickListener {
    final DiceSoundDialogFragment owner;

    CancelButtonClickListener(DiceSoundDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.confirmClose();
    }
}
