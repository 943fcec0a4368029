/*
 * Typed access to the app's default SharedPreferences for mute, speech, sound folder, most recent
 * category, keep-screen-on and expanded categories. The setters for single values write only when
 * the new value differs from the stored one, commit at once, and then pass the changed key to
 * every registered StringListener. setExpandedCategories writes and notifies on every call.
 * Listeners are kept in a list without duplicates and are called in the order they were added, on
 * the thread that called the setter.
 */
package com.zensatia.critdice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppSettings {
    public static String muteKey = "mute";
    public static String speakKey = "speak";
    public static String mruCategoryKey = "mru_category";
    public static String soundFolderKey = "sound_folder";
    public static String keepScreenOnKey = "keep_screen_on";
    public static String expandedCategoriesKey = "expanded_categories";

    private Context context;
    private List<StringListener> listeners = new ArrayList<>();

    public AppSettings(Context context) {
        this.context = context;
    }

    /**
     * A listener that is already registered is not added again, so it gets one call for each
     * change.
     */
    public void addListener(StringListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StringListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Runs only after commit, so a listener that reads the setting gets the new value.
     */
    private void notifyListeners(String key) {
        for (StringListener listener : listeners) {
            listener.onStringChanged(key);
        }
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    public boolean isMuted() {
        return getPreferences().getBoolean(muteKey, false);
    }

    public void setMuted(boolean isMuted) {
        if(isMuted != isMuted()) {
            SharedPreferences.Editor editor = getEditor();
            editor.putBoolean(muteKey, isMuted);
            editor.commit();
            notifyListeners(muteKey);
        }

    }

    public boolean isSpeaking() {
        return getPreferences().getBoolean(speakKey, false);
    }

    public void setSpeaking(boolean isSpeaking) {
        if(isSpeaking != isSpeaking()) {
            SharedPreferences.Editor editor = getEditor();
            editor.putBoolean(speakKey, isSpeaking);
            editor.commit();
            notifyListeners(speakKey);
        }

    }

    public String getSoundFolder() {
        return getPreferences().getString(soundFolderKey, "");
    }

    public void setSoundFolder(String soundFolder) {
        // soundFolder must not be null, since equals is called on it; an unchanged value causes no
        // write and no notification.
        if (!soundFolder.equals(getSoundFolder())) {
            SharedPreferences.Editor editor = getEditor();
            editor.putString(soundFolderKey, soundFolder);
            editor.commit();
            notifyListeners(soundFolderKey);
        }

    }

    public String getMruCategory() {
        // When nothing is stored, the default comes from MainActivity's instance, so that instance
        // must exist when this is called.
        return getPreferences().getString(mruCategoryKey, MainActivity.getInstance().getString(R.string.default_category));
    }

    public void setMruCategory(String category) {
        // Compared with the value the getter returns, default included, so setting the default
        // category when nothing is stored writes nothing.
        if (!category.equals(getMruCategory())) {
            SharedPreferences.Editor editor = getEditor();
            editor.putString(mruCategoryKey, category);
            editor.commit();
            notifyListeners(mruCategoryKey);
        }

    }

    public boolean isKeepScreenOn() {
        return getPreferences().getBoolean(keepScreenOnKey, false);
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn != isKeepScreenOn()) {
            SharedPreferences.Editor editor = getEditor();
            editor.putBoolean(keepScreenOnKey, keepScreenOn);
            editor.commit();
            notifyListeners(keepScreenOnKey);
        }

    }

    public Set<String> getExpandedCategories() {
        return getPreferences().getStringSet(expandedCategoriesKey, new HashSet<String>());
    }

    /**
     * Unlike the other setters there is no equality check, so listeners hear about every call,
     * even one with the same set.
     */
    public void setExpandedCategories(Set<String> expandedCategories) {
        SharedPreferences.Editor editor = getEditor();
        editor.putStringSet(expandedCategoriesKey, expandedCategories);
        editor.commit();
        notifyListeners(expandedCategoriesKey);
    }


}
