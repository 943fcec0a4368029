/*
 * FrameLayout that remembers the window insets handed to fitSystemWindows and paints the
 * insetForeground drawable over the four bands along its edges that those insets cover.
 * initAttributes loads the drawable and turns drawing off. fitSystemWindows stores the insets,
 * turns drawing back on when a drawable exists, and notifies the optional InsetsCallback. draw
 * then paints the bands over the children.
 */
package com.zensatia.critdice;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout {
    /**
     * May be null when the attribute is unset, in which case nothing is painted.
     */
    private Drawable scrimDrawable;
    private Rect lastInsets;
    private Rect scrimRect = new Rect();
    private InsetsCallback insetsCallback;

    public interface InsetsCallback {
        void onInsetsChanged (Rect insets);
    }

    //**** Construction/Initialization ****

    public ScrimInsetsFrameLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initAttributes(context, attributeSet, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsView, defStyle, 0);

        if (a != null) {
            scrimDrawable = a.getDrawable(R.styleable.ScrimInsetsView_insetForeground);
            a.recycle();
            // Drawing stays off until fitSystemWindows supplies insets.
            setWillNotDraw(true);
        }
    }

    //**** Implementation ****

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Copied, so a later change to the caller's Rect does not affect the bands.
        this.lastInsets = new Rect(insets);
        setWillNotDraw(scrimDrawable == null);

        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);

        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insets);
        }

        // Returning true marks the insets as consumed, so the framework does not pass them on to
        // other views.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int width = getWidth();
        int height = getHeight();

        if (lastInsets != null && scrimDrawable != null) {
            int sc = canvas.save();
            // Shifts by the scroll offset so the bands stay on the visible edges instead of
            // scrolling with the content.
            canvas.translate(getScrollX(), getScrollY());

            // Top
            scrimRect.set(0, 0, width, lastInsets.top);
            // For a 1080×1920 view with insets top 63, bottom 0, left 0 and right 0, the top band
            // is 0..1080 by 0..63 and the bottom band has zero height.
            scrimDrawable.setBounds(scrimRect);
            scrimDrawable.draw(canvas);

            // Bottom
            scrimRect.set(0, height - lastInsets.bottom, width, height);
            scrimDrawable.setBounds(scrimRect);
            scrimDrawable.draw(canvas);

            // Left
            scrimRect.set(0, lastInsets.top, lastInsets.left, height - lastInsets.bottom);
            // The side bands span only between the top and bottom bands, so the corners are not
            // painted twice.
            scrimDrawable.setBounds(scrimRect);
            scrimDrawable.draw(canvas);

            // Right
            scrimRect.set(width - lastInsets.right, lastInsets.top, width, height - lastInsets.bottom);
            scrimDrawable.setBounds(scrimRect);
            scrimDrawable.draw(canvas);
            canvas.restoreToCount(sc);
        }
    }

    //**** Interface Implementation ****

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // Lets the drawable invalidate this view while it is attached.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) {
            // Cleared on detach so the drawable no longer refers back to this view.
            scrimDrawable.setCallback(null);
        }
    }

    //**** Accessors ****

    public void setOnInsetsCallback(InsetsCallback callback) {
        insetsCallback = callback;
    }
}
