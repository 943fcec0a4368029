/*
 * After text-to-speech starts, sets its language to the device default unless init reported an
 * error; failures while setting are printed and ignored.
 */
package com.zensatia.critdice;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

class TtsInitListener implements TextToSpeech.OnInitListener {
	final MainActivity activity;

	TtsInitListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInit(int state) {
		if (state != TextToSpeech.ERROR) {
			try {
				activity.tts.setLanguage(Locale.getDefault());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
