/*
 * Hands every click to the owner's confirmClose and keeps no state beyond the owner reference.
 */
package com.zensatia.critdice;

import android.view.View;

/**
 * Toolbar navigation goes through confirmClose, so unsaved changes prompt first.
 */
class DiceSoundNavigationClickListener implements View.OnClickListener {
    final DiceSoundDialogFragment owner;

    DiceSoundNavigationClickListener(DiceSoundDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.confirmClose();

    }
}
