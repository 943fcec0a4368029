/*
 * Shrinks the text to the largest whole pixel size, between 1 and the size the view was created
 * with, that the size tester accepts for the area inside the compound padding. The search runs
 * again on every text change and size change. setLineSpacing and adjustTextSize store the spacing
 * values and width limit in package-visible fields beside the paint copy, so code given this view
 * can read them.
 */
package com.zensatia.critdice;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, from the size it was given, until the text fits.
 */
public class AutoResizeTextView extends TextView {

    /**
     * A result below zero counts as a fit; zero or above counts as too big.
     */
    public interface SizeCallback {
        int checkFit(int suggestedSize, RectF availableSpace);
    }

    TextPaint paint;
    final RectF textRect = new RectF();
    int widthLimit;
    float spacingMult = 1.0f;
    float spacingAdd = 0.0f;
    private float maxTextSize;
    private SizeCallback sizeTester;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new TextPaint(getPaint());
        // Read once, before any search runs, so it stays the ceiling even after adjustTextSize
        // lowers the view's own size.
        maxTextSize = getTextSize();
        sizeTester = new SizeTester(this);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        spacingMult = mult;
        spacingAdd = add;
    }

    // Binary search for the largest size that SizeTester says fits.
    private void adjustTextSize() {
        // The TextView constructor can call onTextChanged before this constructor has made the
        // tester, so that early call is skipped here.
        if (sizeTester == null) {
            return;
        }
        widthLimit = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before layout the width and height are zero, so nothing is tried until onSizeChanged
        // brings a real area.
        if (widthLimit <= 0 || height <= 0) {
            return;
        }
        RectF available = new RectF(0, 0, widthLimit, height);
        int low = 1;
        int high = (int) maxTextSize;
        // If not even size 1 fits, best stays at 1, the smallest size tried.
        int best = low;
        while (low <= high) {
            // Example with maxTextSize 40 where sizes up to 22 fit: 20 fits, 30 fails, 25 fails,
            // 22 fits, 23 fails, and the loop ends with best 22.
            int middle = (low + high) >>> 1;
            if (sizeTester.checkFit(middle, available) < 0) {
                best = middle;
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, best);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        adjustTextSize();
    }
}
