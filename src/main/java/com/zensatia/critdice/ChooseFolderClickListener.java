/*
 * Handles the dialog's folder button by calling chooseSoundsDirectory on the instance returned by
 * MainActivity.getInstance.
 */
package com.zensatia.critdice;

import android.view.View;

class ChooseFolderClickListener implements View.OnClickListener {
    final DiceSoundDialogFragment owner;

    ChooseFolderClickListener(DiceSoundDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        MainActivity.getInstance().chooseSoundsDirectory();
    }
}
