/*
 * Refusing focus as well as clicks leaves the row as the focus target for keyboard or d-pad use,
 * and returning false from onTouchEvent leaves each touch for the parent. The checked state is
 * rewritten on every setActivated call, so a manual setChecked lasts only until the next
 * activation change.
 */
package com.zensatia.critdice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

/**
 * Check box of a single-choice list row. It takes no touches itself, so a tap picks the row; it
 * follows the row's activated state, which the list sets on its checked row.
 */
public class InertCheckBox extends CheckBox {

    public InertCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
        setFocusable(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        setChecked(activated);
    }
}
