/*
 * Saves the mute box state to the app preferences. While muted, it hides the speak-results box,
 * the sound list and the add button, and it shows them again on unmute. It reads the fragment's
 * mute box rather than isChecked, which gives the same value because this listener is attached
 * only to that box.
 */
package com.zensatia.critdice;

import android.view.View;
import android.widget.CompoundButton;

class MuteCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final DiceSoundsFragment fragment;

    MuteCheckedListener(DiceSoundsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        MainActivity.getAppPreferences().setMuted(fragment.muteCheckBox.isChecked());
        if (fragment.muteCheckBox.isChecked()) {
            fragment.speakResultsCheckBox.setVisibility(View.GONE);
            fragment.soundsListView.setVisibility(View.GONE);
            fragment.addButton.setVisibility(View.GONE);
        }
        else {
            fragment.speakResultsCheckBox.setVisibility(View.VISIBLE);
            fragment.soundsListView.setVisibility(View.VISIBLE);
            fragment.addButton.setVisibility(View.VISIBLE);
        }
    }
}
