/*
 * Lays out tab views in a row and paints beneath them a colored indicator that slides and blends
 * between tabs as the pager scrolls, plus a full-width bottom border. A position and offset given
 * to setScrollPosition are stored and drawn on the next onDraw. The indicator color comes either
 * from a caller's TabColorizer or from a built-in colorizer that cycles through a color array.
 */
package com.zensatia.critdice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds the tabs and draws the selected tab indicator and the bottom border.
 */
class TabStrip extends LinearLayout
{
    /**
     * Thicknesses are in pixels, converted from density-independent units in the constructor.
     */
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final int dividerColor;

    private final SimpleTabColorizer defaultColorizer;

    /**
     * Index of the tab the indicator starts from, and the 0 to 1 fraction of the way toward the
     * next tab.
     */
    private int selectedPosition;
    private float positionOffset;

    private SlidingTabLayout.TabColorizer customColorizer;

    TabStrip(Context context)
    {
        this(context, null);
    }

    TabStrip(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // A LinearLayout, being a view group, skips onDraw unless this flag is cleared, and the
        // indicator is painted there.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(
            android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        // The theme's foreground color with alpha 0x26, that is 38 out of 255, about 15% opacity.
        dividerColor = withAlpha(themeForegroundColor, (byte) 0x26);

        defaultColorizer = new SimpleTabColorizer();
        defaultColorizer.setIndicatorColors(new int[]{0xFF33B5E5});

        // Multiplying by density gives pixels, for example 4 dp at density 2.0 is 8 px; 0 dp stays
        // 0, so the border rectangle has no height.
        bottomBorderThickness = (int)(0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(dividerColor);

        selectedIndicatorThickness = (int)(4 * density);
        selectedIndicatorPaint = new Paint();
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer)
    {
        customColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Clearing the custom colorizer makes onDraw fall back to these colors.
     */
    void setSelectedIndicatorColors(int... colors)
    {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setScrollPosition(int position, float positionOffset)
    {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer;

        if(customColorizer != null)
            tabColorizer = customColorizer;
        else
            tabColorizer = defaultColorizer;

        // Thick colored underline below the current selection
        if(childCount > 0)
        {
            // selectedPosition must be a valid child index here; the childCount check above only
            // guards the empty strip.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Mid-scroll the indicator moves toward the next tab: with offset 0.25, a current left
            // of 0 and a next left of 100, left becomes 0.25*100 + 0.75*0 = 25.
            if(positionOffset > 0f && selectedPosition < (getChildCount() - 1))
            {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if(color != nextColor)
                {
                    // The next tab's color is weighted by the offset, so the blend shifts fully to
                    // it as the scroll completes.
                    color = blendColors(nextColor, color, positionOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int)(positionOffset * nextTitle.getLeft() +
                    (1.0f - positionOffset) * left);
                right = (int)(positionOffset * nextTitle.getRight() +
                    (1.0f - positionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height,
                selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    private static int withAlpha(int color, byte alpha)
    {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Channels are mixed linearly; for example, red 200 and 100 at ratio 0.25 give 0.25*200 +
     * 0.75*100 = 125. The result is truncated and fully opaque, since alpha is not carried over.
     */
    private static int blendColors(int color1, int color2, float ratio)
    {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);

        return Color.rgb((int)r, (int)g, (int)b);
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer
    {
        private int[] indicatorColors;

        @Override
        public final int getIndicatorColor(int position)
        {
            // Positions wrap around the array, so with two colors position 3 uses index 1; the
            // array must hold at least one color.
            return indicatorColors[position % indicatorColors.length];
        }

        void setIndicatorColors(int... colors)
        {
            indicatorColors = colors;
        }
    }
}
