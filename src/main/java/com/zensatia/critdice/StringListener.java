/*
 * Callback that receives the key of a setting that has changed.
 */
package com.zensatia.critdice;

public interface StringListener {
    public void onStringChanged(String key);
}
