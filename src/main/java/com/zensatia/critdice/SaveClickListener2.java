package com.zensatia.critdice;

import android.view.View;

/**
 * Save button. The saveSound result is ignored, so with nothing checked the click does nothing.
 */
class SaveClickListener2 implements View.OnClickListener {
    final DiceSoundDialogFragment owner;

    SaveClickListener2(DiceSoundDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.saveSound();
    }
}
