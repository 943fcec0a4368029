/*
 * Handles the add-sound button: a non-elite user with three or more saved sounds gets the upgrade
 * prompt instead of the new-sound dialog, and the count is re-read from the database on each
 * click.
 */
package com.zensatia.critdice;

import android.view.View;

class AddSoundClickListener implements View.OnClickListener {
    final DiceSoundsFragment fragment;

    AddSoundClickListener(DiceSoundsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (!MainActivity.isElite() && MainActivity.getSoundManager().getAllSounds().size() >= 3)
            MainActivity.getInstance().showUpgradeDialogWithMessage(R.string.limited_sounds);
        else
            fragment.showNewSoundDialog();
    }
}
