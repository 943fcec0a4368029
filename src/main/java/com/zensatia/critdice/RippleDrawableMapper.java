/*
 * Maps a colour resource id to the matching ripple drawable resource id through a single static
 * switch, with a grey ripple for any id not listed.
 */
package com.zensatia.critdice;

/*
 * Map standard colour resource to ripple drawable.
 */

public class RippleDrawableMapper
{
    // get ripple drawable for colour
    public static int rippleDrawableForColor(int color) {
        // The argument is compared against R.color resource ids, not resolved colour values, so a
        // colour value falls through to the default.
        int drawable;
        switch (color) {
            case R.color.blue:
                drawable = R.drawable.ripple_blue;
                break;
            case R.color.yellow:
                drawable = R.drawable.ripple_yellow;
                break;
            case R.color.deep_orange:
                drawable = R.drawable.ripple_deep_orange;
                break;
            case R.color.orange:
                drawable = R.drawable.ripple_orange;
                break;
            case R.color.green:
                drawable = R.drawable.ripple_green;
                break;
            case R.color.lime:
                drawable = R.drawable.ripple_lime;
                break;
            case R.color.purple:
                drawable = R.drawable.ripple_purple;
                break;
            case R.color.deep_purple:
                drawable = R.drawable.ripple_deep_purple;
                break;
            case R.color.amber:
                drawable = R.drawable.ripple_amber;
                break;
            case R.color.light_blue:
                drawable = R.drawable.ripple_light_blue;
                break;
            case R.color.light_green:
                drawable = R.drawable.ripple_light_green;
                break;
            case R.color.pink:
                drawable = R.drawable.ripple_pink;
                break;
            case R.color.brown:
                drawable = R.drawable.ripple_brown;
                break;
            case R.color.blue_grey:
                drawable = R.drawable.ripple_blue_grey;
                break;
            // red900 is the only case whose colour and drawable names differ; it maps to
            // ripple_red.
            case R.color.red900:
                drawable = R.drawable.ripple_red;
                break;
            case R.color.indigo:
                drawable = R.drawable.ripple_indigo;
                break;
            case R.color.teal:
                drawable = R.drawable.ripple_teal;
                break;
            case R.color.cyan:
                drawable = R.drawable.ripple_cyan;
                break;
            default:
                // Any unlisted id, including 0, gets the grey ripple.
                drawable = R.drawable.ripple_grey;
                break;
        }
        return drawable;
    }
}
