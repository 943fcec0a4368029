/*
 * Passes each click straight to the owner's saveSound and does not use the clicked view.
 */
package com.zensatia.critdice;

import android.view.View;

/**
 * Save button. The saveSound result is ignored, so with nothing checked the click does nothing.
 */
class DiceSoundSaveClickListener implements View.OnClickListener {
    final DiceSoundDialogFragment owner;

    DiceSoundSaveClickListener(DiceSoundDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.saveSound();
    }
}
