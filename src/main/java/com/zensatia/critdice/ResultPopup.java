/*
 * A full-screen popup that shows a roll's total, an optional title, and the input with its detail
 * text, all on the result's color, and plays sound unless muted. The constructor inflates the
 * layout and wires a tap on the background to dismiss the popup. showResult fills the views and
 * shows the popup centered on the anchor's window. Sound playback chains up to two MediaPlayer
 * objects, and their completion listeners release them and may speak the total.
 */
package com.zensatia.critdice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Locale;

public class ResultPopup extends PopupWindow {

    /**
     * Self-reference that DismissListener uses to reach this popup.
     */
    ResultPopup popup = this;

    private View anchorView;
    private LinearLayout backgroundLayout;
    private TextView titleView;
    private TextView summaryView;
    private TextView detailsView;

    public ResultPopup(View anchorView) {

        // MATCH_PARENT for both width and height makes the popup cover the window; the last
        // argument asks for focus, but setFocusable(false) below turns focus off again.
        super(((LayoutInflater) anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.result_popup, null, true), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.anchorView = anchorView;
        this.setFocusable(false);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // A translucent black background fills the window behind the result views.
        this.setBackgroundDrawable(new ColorDrawable(this.anchorView.getResources().getColor(R.color.transparent_black)));
        backgroundLayout = (LinearLayout)getContentView().findViewById(R.id.linearLayoutBackground);
        backgroundLayout.setOnClickListener(new DismissListener(this));
        titleView = (TextView)getContentView().findViewById(R.id.textViewResultTitle);
        summaryView = (TextView)getContentView().findViewById(R.id.textViewResultSummary);
        detailsView = (TextView)getContentView().findViewById(R.id.textViewResultDetails);
    }

    public void showResult(RollResult result, String text) {
        if (!MainActivity.getAppPreferences().isMuted()) {
            playRollSound(result);
        }
        // Locale.US fixes the digit format, so a total of 17 shows as 17 whatever the device
        // locale is.
        summaryView.setText(String.format(Locale.US, "%d", result.getTotal()));
        // An empty title hides the title row with GONE, which also frees its space in the layout.
        if (text.length() > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        }
        else {
            titleView.setVisibility(View.GONE);
        }
        // The details read as the input, a colon and then the result text; for example, input 2d6
        // with result text 7 shows "2d6 : 7", and any styling in those pieces is kept.
        Spanned message = (Spanned)TextUtils.concat(result.getInputText(), " : ", result.getText());
        detailsView.setText(message);
        int backgroundColor = result.getColor();
        titleView.setBackgroundColor(backgroundColor);
        summaryView.setBackgroundColor(backgroundColor);
        detailsView.setBackgroundColor(backgroundColor);
        // CENTER gravity with zero offsets places the popup in the middle of the anchor's window.
        showAtLocation(this.anchorView, Gravity.CENTER, 0, 0);
    }

    /**
     * Plays a fixed roll sound, then, if getSoundPath is non-empty, a second clip: an asset
     * under dice_sounds/ or any other data source path. Any exception is only printed, and the
     * players are released, so the popup still shows.
     */
    private void playRollSound(RollResult result) {
        MediaPlayer player = null;
        MediaPlayer player2 = null;
        try {
            AssetFileDescriptor afd;
            afd = anchorView.getContext().getAssets().openFd("dice_sounds/roll_dice_1.mp3");
            player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.prepare();
            String soundPath = result.getSoundPath();
            TextToSpeech tts = MainActivity.getInstance().getTts();
            // With a second clip, player2 is queued through setNextMediaPlayer so it starts when
            // the roll sound ends, and its listener speaks the total; without one,
            // SoundCompletionListener does the speaking.
            if (soundPath.length() > 0) {
                player2 = new MediaPlayer();
                // Paths under dice_sounds/ are app assets and need an asset descriptor; any other
                // path is handed to setDataSource as a plain path string.
                if (soundPath.startsWith("dice_sounds/")) {
                    afd = anchorView.getContext().getAssets().openFd(soundPath);
                    player2.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                }
                else {
                    player2.setDataSource(soundPath);
                }
                player2.prepare();
                player.setNextMediaPlayer(player2);
                player2.setOnCompletionListener(new ResultSpeechListener(this, player2, tts, result));
            }
            // Set in both cases, so the first player is released when its sound finishes.
            player.setOnCompletionListener(new SoundCompletionListener(this, player, soundPath, tts, result));
            player.start();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Neither player will play, so both are freed here.
            if (player != null) {
                player.release();
            }
            if (player2 != null) {
                player2.release();
            }
        }
    }
}
