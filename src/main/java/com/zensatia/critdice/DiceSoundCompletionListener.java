/*
 * Frees the finished player and clears the sound's current-media field. After that, a later stop
 * on that DiceSound does nothing, and play starts afresh.
 */
package com.zensatia.critdice;

import android.media.MediaPlayer;

/**
 * Bound to one player and its DiceSound. It releases the captured player rather than the
 * callback's argument, so attach it only to that player.
 */
class DiceSoundCompletionListener implements android.media.MediaPlayer.OnCompletionListener
{
    final MediaPlayer _mediaPlayer;
    final DiceSound _diceSound;
    DiceSoundCompletionListener(DiceSound diceSound, MediaPlayer diceSoundPlayer){
        _diceSound = diceSound;
        _mediaPlayer = diceSoundPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //release the media player when we are done with it, and clear the current media reference
        _mediaPlayer.release();
        // Without this, a later stop would call stop and release on a player that has already been
        // released.
        _diceSound._currentMedia = null;
    }
}
