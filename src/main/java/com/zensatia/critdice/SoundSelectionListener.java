/*
 * Previews sounds as rows are checked in the dialog's list: checking the same row again does
 * nothing, otherwise the previously checked sound is stopped and the new one played.
 */
package com.zensatia.critdice;

class SoundSelectionListener implements OnChoiceListener {
    final DiceSoundDialogFragment owner;

    SoundSelectionListener(DiceSoundDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChecked(int pos) {
        if (owner.selectedPosition != pos) {
            // Stops nothing when no row was checked yet (-1) or the old index is past the current
            // list's end.
            if (owner.selectedPosition >= 0 && owner.selectedPosition < owner.soundAdapter.getCount()) {
                DiceSound sound = owner.soundAdapter.getItem(owner.selectedPosition);
                sound.stop();
            }
            owner.selectedPosition = pos;
            DiceSound sound = owner.soundAdapter.getItem(owner.selectedPosition);
            sound.play(owner.getActivity());
        }
    }
}
