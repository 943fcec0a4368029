/*
 * Robolectric tests of the navigation drawer and the screens reached from it: the rows it lists,
 * how it closes, the keep-screen-on setting, the About dialog, the share, rate, help and feedback
 * intents, and survival across recreation. Started activities are taken from the Robolectric
 * shadow one at a time in the order they were started. Each drawer action that launches something
 * is therefore followed by exactly one started() call to consume its intent.
 */
package com.zensatia.critdice;

import static com.zensatia.critdice.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Collects the titles of the drawer list's rows in display order and asserts that each row has
     * a left compound drawable (index 0 of getCompoundDrawables) as its icon. It is
     * package-private and static so other tests in the package can use it.
     */
    static List<String> drawerRows(MainActivity activity) {
        ViewGroup rows = (ViewGroup) activity.getFragmentManager().findFragmentById(R.id.fragment_drawer).getView().findViewById(R.id.drawerList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            assertNotNull(row.getCompoundDrawables()[0]);
            titles.add(row.getText().toString());
        }
        return titles;
    }

    /**
     * Pops the next started intent from the shadow; it returns null when nothing was started,
     * which the feedback test relies on.
     */
    private static Intent started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsItsRowsAndClosesOnChoiceAndOnBack() {
        MainActivity activity = start();
        assertEquals(java.util.Arrays.asList("Upgrade to Elite", "Sounds", "Settings", "Share", "Rate this app",
                "Send feedback", "Help", "About"), drawerRows(activity));
        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        drawer(activity, R.string.help);
        TestApp.settle(activity);
        assertFalse(layout.isDrawerOpen(Gravity.START));

        layout.openDrawer(Gravity.START);
        TestApp.settle(activity);
        assertTrue(layout.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        TestApp.settle(activity);
        assertFalse(layout.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void settingsKeepTheScreenOn() {
        MainActivity activity = start();
        drawer(activity, R.string.settings);
        SettingsFragment settings = fragment(activity, SettingsFragment.class);
        tap(settings, R.id.checkBoxKeepScreenOn);
        assertTrue(MainActivity.getAppPreferences().isKeepScreenOn());
        // Masking the window flags with FLAG_KEEP_SCREEN_ON isolates that bit: the result equals
        // the flag when it is set and 0 when it is clear.
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);

        // A second start reads the saved preference and sets the flag at once; unchecking the box
        // then clears it.
        MainActivity next = start();
        assertEquals(keepOn, next.getWindow().getAttributes().flags & keepOn);
        drawer(next, R.string.settings);
        SettingsFragment again = fragment(next, SettingsFragment.class);
        assertTrue(((CheckBox) view(again, R.id.checkBoxKeepScreenOn)).isChecked());
        tap(again, R.id.checkBoxKeepScreenOn);
        assertEquals(0, next.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void aboutShowsVersionAndThisYear() {
        MainActivity activity = start();
        drawer(activity, R.string.about);
        AboutDialogFragment about = fragment(activity, AboutDialogFragment.class);
        assertEquals("CritDice", text(about, R.id.textViewTitle));
        assertEquals("Version 2.0.0", text(about, R.id.textViewVersion));
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(text(about, R.id.textViewCopyright).contains("© " + year + " "));
    }

    @Test
    public void sharesRatesAndOpensHelp() {
        MainActivity activity = start();
        drawer(activity, R.string.share);
        Intent chooser = started(activity);
        // Share goes through a chooser whose EXTRA_INTENT is a text/plain intent carrying the
        // store link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Check out CritDice, a dice roller for tabletop games: " + activity.getString(R.string.app_store_url),
                share.getStringExtra(Intent.EXTRA_TEXT));

        drawer(activity, R.string.rate_this_app);
        assertEquals("market://details?id=com.zensatia.critdice", started(activity).getDataString());

        drawer(activity, R.string.help);
        Intent help = started(activity);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getDataString().startsWith("http"));
    }

    @Test
    public void feedbackMailsOrSaysNoEmailApp() {
        MainActivity activity = start();
        drawer(activity, R.string.send_feedback);
        assertEquals(activity.getString(R.string.no_email_apps_installed), ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));

        // Registers an activity with an ACTION_SENDTO filter for the mailto scheme in the default
        // category, so the shadow package manager can resolve the feedback intent; the same drawer
        // row then starts the mail intent.
        ActivityInfo mail = new ActivityInfo();
        mail.packageName = "org.example.mail";
        mail.name = "Compose";
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName(mail.packageName, mail.name));
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName(mail.packageName, mail.name), filter);
        drawer(activity, R.string.send_feedback);
        Intent email = started(activity);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("CritDice v2.0.0 Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void recreationReopensTheDialogAndKeepsTheTab() {
        MainActivity activity = start();
        page(activity, 2);
        drawer(activity, R.string.about);
        TestApp.controller.recreate();
        idle();
        MainActivity recreated = TestApp.controller.get();
        assertNotSame(activity, recreated);
        assertNotNull(fragment(recreated, AboutDialogFragment.class));
        assertEquals(2, ((ViewPager) recreated.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
