/*
 * Takes every touch while the drawer fragment reports the drawer open: the down event asks the
 * drawer to close, and the whole gesture is consumed so no child sees it. Until
 * setNavigationFragment is called, the layout acts as a plain LinearLayout.
 */
package com.zensatia.critdice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The main content. While the navigation drawer is open, a touch here closes the drawer instead
 * of reaching the content.
 */
public class ClickableLinearLayout extends LinearLayout {
    private NavigationDrawerFragment navigationFragment;

    public ClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigationFragment(NavigationDrawerFragment navigationFragment) {
        this.navigationFragment = navigationFragment;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (navigationFragment != null && navigationFragment.isDrawerOpen()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                navigationFragment.closeDrawer();
            }
            // Every event of the gesture is intercepted, not just the down, so a child never gets
            // a partial gesture.
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return navigationFragment != null && navigationFragment.isDrawerOpen() || super.onTouchEvent(event);
    }
}
