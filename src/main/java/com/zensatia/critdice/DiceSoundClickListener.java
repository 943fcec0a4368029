/*
 * Binds one adapter row's card to its DiceSound, so a tap hands that sound and the tapped view to
 * the adapter's actionListener for editing.
 */
package com.zensatia.critdice;

import android.view.View;

class DiceSoundClickListener implements View.OnClickListener {
    final DiceSoundExpandableAdapter adapter;
    final DiceSound sound;

    DiceSoundClickListener(DiceSoundExpandableAdapter adapter, DiceSound sound) {
        this.adapter = adapter;
        this.sound = sound;
    }

    @Override
    public void onClick(View view) {
        adapter.actionListener.onEditSound(view, sound);
    }
}
