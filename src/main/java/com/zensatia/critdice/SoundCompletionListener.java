/*
 * The completion handler for the fixed roll sound: it releases that player and speaks the total
 * only when no second clip was queued, speech is on and a TextToSpeech engine exists. When a
 * second clip was queued, ResultSpeechListener speaks the total instead, so it is spoken at most
 * once per roll.
 */
package com.zensatia.critdice;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    private ResultPopup parent;
    private MediaPlayer player;
    private String soundPath;
    private TextToSpeech tts;
    private RollResult result;
    SoundCompletionListener(ResultPopup parent, MediaPlayer player, String soundPath, TextToSpeech tts, RollResult result) {
        this.parent = parent;
        this.player = player;
        this.soundPath = soundPath;
        this.tts = tts;
        this.result = result;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        player.release();
        if ((soundPath.length() == 0) && (tts != null)) {
            if (MainActivity.getAppPreferences().isSpeaking()) {
                tts.speak(Integer.toString(result.getTotal()), TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }
}
