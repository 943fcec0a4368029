/*
 * The completion handler for the second clip: it releases that player, then, if speech is on and a
 * TextToSpeech engine exists, speaks the roll total with QUEUE_FLUSH, dropping anything still
 * queued.
 */
package com.zensatia.critdice;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

class ResultSpeechListener implements MediaPlayer.OnCompletionListener {
    private ResultPopup parent;
    private MediaPlayer player;
    private TextToSpeech tts;
    private RollResult result;
    ResultSpeechListener(ResultPopup parent, MediaPlayer player, TextToSpeech tts, RollResult result) {
        this.parent = parent;
        this.player = player;
        this.tts = tts;
        this.result = result;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releases the stored player, which is the second clip that has just finished.
        player.release();
        if (MainActivity.getAppPreferences().isSpeaking()) {
            if (tts != null) {
                tts.speak(Integer.toString(result.getTotal()), TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }
}
