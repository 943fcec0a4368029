/*
 * Writes the speak-results box state to the app preferences on every change, reading it from the
 * fragment's box, the one this listener is attached to.
 */
package com.zensatia.critdice;

import android.widget.CompoundButton;

class SpeakResultsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final DiceSoundsFragment fragment;

    SpeakResultsCheckedListener(DiceSoundsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        MainActivity.getAppPreferences().setSpeaking(fragment.speakResultsCheckBox.isChecked());
    }
}
