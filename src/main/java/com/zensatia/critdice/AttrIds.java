package com.zensatia.critdice;

/**
 * Attribute arrays read by the app's own views.
 */
final class AttrIds {
    static final class Styleable {
        // Index 0 is the scrim drawable (insetForeground).
        static final int[] ScrimInsetsView = R.styleable.ScrimInsetsView;
    }
}
