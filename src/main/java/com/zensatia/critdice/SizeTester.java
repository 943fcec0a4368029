/*
 * Tests whether text set at a suggested size fits a given space, for AutoResizeTextView's size
 * search, by writing into that view's paint and textRect. checkFit returns -1 when the text fits
 * and 1 when it is too big.
 */
package com.zensatia.critdice;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

class SizeTester implements AutoResizeTextView.SizeCallback {
    final AutoResizeTextView textView;
    SizeTester(AutoResizeTextView atv){
        textView = atv;
    }
    @TargetApi(16)
    @Override
    public int checkFit(final int suggestedSize, final RectF availableSpace) {
        textView.paint.setTextSize(suggestedSize);

        final String text = textView.getText().toString();
        // A single line is measured directly: height is the font spacing and width the text width,
        // with no wrapping.
        final boolean singleline = textView.getMaxLines() == 1;
        if (singleline) {
            textView.textRect.bottom = textView.paint.getFontSpacing();
            textView.textRect.right = textView.paint.measureText(text);
        } else {
            final StaticLayout layout = new StaticLayout(text, textView.paint, textView.widthLimit, Layout.Alignment.ALIGN_NORMAL, textView.spacingMult, textView.spacingAdd, true);

            // return early if we have more lines (-1 means no line limit)
            if (textView.getMaxLines() != -1 && layout.getLineCount() > textView.getMaxLines()) {
                return 1;
            }
            textView.textRect.bottom = layout.getHeight();
            int maxWidth = -1;
            // The widest wrapped line sets the width, while the whole layout's height sets the
            // height.
            for (int i = 0; i < layout.getLineCount(); i++) {
                if (maxWidth < layout.getLineWidth(i)) {
                    maxWidth = (int) layout.getLineWidth(i);
                }
            }
            textView.textRect.right = maxWidth;
        }

        // Moving the rect to the origin keeps its position from carrying over from an earlier
        // check before the containment test.
        textView.textRect.offsetTo(0, 0);
        if (availableSpace.contains(textView.textRect)) {
            // may be too small, don't worry we will find the best match
            return -1;
        }
        // else, too big
        return 1;
    }
}
