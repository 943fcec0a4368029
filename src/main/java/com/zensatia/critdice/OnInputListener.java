/*
 * Callback interface that hands a listener an input string through onInput.
 */
package com.zensatia.critdice;

public interface OnInputListener {
    public void onInput(String input);
}
