/*
 * Two Robolectric checks on MainActivity. The first checks that setup builds a pager with four
 * pages and shows the d20 button. The second checks that the main content layout intercepts a
 * touch only while the navigation drawer is open, and that the drawer then closes. The second test
 * uses TestApp.start so billing and history begin as on a new install.
 */
package com.zensatia.critdice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithFourTabs() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.buttonD20));
    }

    @Test
    public void aTouchOnTheContentClosesAnOpenDrawer() {
        MainActivity activity = TestApp.start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        ClickableLinearLayout content = (ClickableLinearLayout) activity.findViewById(R.id.linearLayoutMain);
        // A down event at (10, 10). The event time and meta state of 0 play no part in the check.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // With the drawer closed, the touch is not intercepted and goes on to the children.
        assertFalse(content.onInterceptTouchEvent(touch));
        // false opens the drawer at once, without animation, so it counts as open for the next
        // interception.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(content.onInterceptTouchEvent(touch));
        // The close animates, and the drawer only moves while it is drawn. settle runs the clock
        // and draws, so without it isDrawerOpen would still report true.
        TestApp.settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }
}
