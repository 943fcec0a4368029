/*
 * Static helpers shared by the Robolectric tests. start resets static state before building
 * MainActivity, namely the owned billing items, the elite flag and the media player info, and then
 * empties the history, so each test begins alike. The other helpers find fragments, views and
 * popups, and perform clicks. After each click or page switch they drain the main looper, so
 * posted work has run before the caller's next assertion.
 */
package com.zensatia.critdice;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zensatia.critdice.iab.BillingHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Drives the app as a person would: starts MainActivity, finds its fragments and dialogs, taps.
 */
final class TestApp {
    /**
     * Holds the controller from the latest start. Each call overwrites it.
     */
    static ActivityController<MainActivity> controller;

    private TestApp() {
    }

    /** Starts the app as a new install: nothing owned, empty history, elite off. */
    static MainActivity start(String... owned) {
        // Set before the activity is built, so any inventory query made while it starts sees these
        // items. With no arguments, nothing is owned.
        BillingHelper.setOwnedForTest(owned);
        // Gives every media source a fixed 100 ms duration and no preparation delay. Robolectric's
        // media player needs such info before it will play a source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // A static flag outlives a single test in the same JVM, so it is reset by hand.
        MainActivity.eliteUnlocked = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        // Cleared only after the idle, so history loaded or added by startup's posted work is gone
        // too.
        MainActivity.getHistoryDataSource().clear();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer finish sliding: it moves while the screen is drawn. */
    static void settle(MainActivity activity) {
        // Forty steps of 50 ms move the clock two seconds in total, drawing the window onto a
        // 480x800 bitmap after each step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    static void page(MainActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(page, false);
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(Fragment host, Class<T> type) {
        // The dialog is looked up in the host's activity manager, so only dialogs added there are
        // found.
        return fragment(host.getActivity(), type);
    }

    static void tap(Fragment fragment, int... ids) {
        for (int id : ids) {
            // The fragment must have a view. Idling after each click lets the next id see that
            // click's result.
            fragment.getView().findViewById(id).performClick();
            idle();
        }
    }

    /** Opens the drawer and taps the row with this title. */
    static void drawer(MainActivity activity, int titleId) {
        String title = activity.getString(titleId);
        // The drawer is a framework fragment, so it is found through getFragmentManager, not the
        // support manager.
        android.app.Fragment drawer = activity.getFragmentManager().findFragmentById(R.id.fragment_drawer);
        ((android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(android.view.Gravity.START);
        idle();
        android.view.ViewGroup rows = (android.view.ViewGroup) drawer.getView().findViewById(R.id.drawerList);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row must be a TextView, and its text must equal the resource string exactly.
            // After a match, one second of clock lets the drawer and the row's action run. When no
            // row matches, an AssertionError ends the test.
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(title)) {
                rows.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    static PopupWindow popup() {
        // The most recently shown popup window, as recorded by Robolectric for the application.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String popupText(int id) {
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }
}
