/*
 * Keeps each flag in a map, so a repeated key holds only its latest value, and writes every
 * setting to the warning log under the CritDice tag.
 */
package com.zensatia.critdice;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The application. The data sources report a failed database call through setFlag, with the
 * call and its message as the key.
 */
public class CritDiceApp extends Application {
    private final Map<String, Boolean> flags = new HashMap<>();

    public void setFlag(String key, boolean flag) {
        flags.put(key, flag);
        Log.w("CritDice", key + " = " + flag);
    }
}
