/*
 * Confirms a sound deletion: it closes the confirmation dialog, then deletes the sound, and
 * listeners such as the sounds fragment drop it from their lists.
 */
package com.zensatia.critdice;

import android.view.View;

class DeleteSoundClickListener implements View.OnClickListener {
    final DiceSoundsFragment fragment;
    final SimpleAlertDialog dialog;
    final DiceSound sound;

    DeleteSoundClickListener(DiceSoundsFragment fragment, SimpleAlertDialog dialog, DiceSound sound) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.sound = sound;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        MainActivity.getSoundManager().deleteSound(sound);
    }
}
