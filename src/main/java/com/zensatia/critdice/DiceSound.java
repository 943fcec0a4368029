/*
 * A play call stops any sound this object is still playing, builds a new MediaPlayer from the
 * asset or file path, and keeps it in _currentMedia until the sound ends or stop is called. Both
 * the completion listener and stop release that player and clear the field, so one object plays
 * one sound at a time. The player is transient, so a deserialized object starts with no player.
 */
package com.zensatia.critdice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.Serializable;

/**
 * A sound played when a die of a type shows a value. The raw sound file is an asset path
 * ("dice_sounds/...") or a file path. Sounds sort by value, highest first, then by file name.
 */
public class DiceSound implements Serializable, Comparable<DiceSound> {
    private static final long serialVersionUID = 1L;
    private static final String[] validExtensions = {".mp3", ".ogg", ".wav", ".m4a", ".aac", ".flac", ".mid", ".amr"};

    private long id;
    private CommandType diceType;
    private int diceValue;
    private String rawSoundFile;
    transient MediaPlayer _currentMedia;

    public static String[] getValidExtensions() { return validExtensions; }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public CommandType getDiceType() { return diceType; }
    public void setDiceType(CommandType diceType) { this.diceType = diceType; }
    public int getDiceValue() { return diceValue; }
    public void setDiceValue(int diceValue) { this.diceValue = diceValue; }
    public String getRawSoundFile() { return rawSoundFile; }
    public void setRawSoundFile(String rawSoundFile) { this.rawSoundFile = rawSoundFile; }

    /**
     * The file name without its folder and extension, as the lists show it.
     */
    public String getFormattedSoundFile() {
        // lastIndexOf gives -1 when there is no slash, so the whole path is kept;
        // "dice_sounds/hit.ogg" becomes "hit.ogg" and then "hit".
        String name = rawSoundFile.substring(rawSoundFile.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name whose only dot is its first character, such as ".wav", whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public void play(Context context) {
        // Called first, so a second play cuts off the earlier sound instead of overlapping it.
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            // Paths under dice_sounds/ are read from the app's assets through a descriptor with an
            // offset and length. Any other path goes to the player unchanged.
            if (rawSoundFile.startsWith("dice_sounds/")) {
                AssetFileDescriptor afd = context.getAssets().openFd(rawSoundFile);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                player.setDataSource(rawSoundFile);
            }
            player.prepare();
            player.setOnCompletionListener(new DiceSoundCompletionListener(this, player));
            _currentMedia = player;
            player.start();
        } catch (Exception e) {
            player.release();
            e.printStackTrace();
        }
    }

    public void stop() {
        if (_currentMedia != null) {
            _currentMedia.stop();
            _currentMedia.release();
            _currentMedia = null;
        }
    }

    @Override
    public String toString() {
        return getFormattedSoundFile();
    }

    @Override
    public int compareTo(DiceSound other) {
        // The arguments are swapped so higher values come first (20 before 1); equal values fall
        // back to the formatted name, ignoring case.
        int order = Integer.compare(other.diceValue, diceValue);
        return order != 0 ? order : getFormattedSoundFile().compareToIgnoreCase(other.getFormattedSoundFile());
    }
}
