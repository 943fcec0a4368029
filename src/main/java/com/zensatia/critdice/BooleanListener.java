/*
 * Callback that receives a boolean value each time it changes.
 */
package com.zensatia.critdice;

public interface BooleanListener {
    public void onBooleanChanged(boolean value);
}
