/*
 * Hosts the dice app's main screen. onCreate builds the shared data sources and publishes them,
 * along with the activity itself, through static getters. It also wires up the toolbar, the
 * navigation drawer and a four-page tab pager, then sends drawer selections on to dialogs,
 * sharing, rating, feedback or the elite purchase. Static pending flags carry dialog state across
 * recreation: onPause notes which dialog is visible and dismisses it, and the next onCreate shows
 * it again. Billing goes through BillingHelper, which gets the first look at every activity
 * result. Keep-screen-on follows AppSettings through the StringListener callback, added in
 * onCreate and onResume and removed in onPause.
 */
package com.zensatia.critdice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.github.developerpaul123.filepickerlibrary.FilePickerActivity;
import com.github.developerpaul123.filepickerlibrary.enums.Request;
import com.github.developerpaul123.filepickerlibrary.enums.Scope;
import com.github.developerpaul123.filepickerlibrary.enums.ThemeType;
import com.github.fernandodev.easyratingdialog.library.EasyRatingDialog;
import com.zensatia.critdice.iab.BillingHelper;
import com.zensatia.critdice.iab.BillingKey;
import com.zensatia.critdice.iab.Purchase;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"deprecation"})
public class MainActivity extends android.support.v7.app.AppCompatActivity
        implements DrawerListener, StringListener {
    // Drawable resource ids as strings, one per tab in pager order; the four entries match
    // pageCount.
    private String[] tabIconIds;
    private CritDiceDbHelper dbHelper;

    // Static so other classes reach them through the getters below. Each onCreate replaces all of
    // them except historyDataSource.
    private static FavoritesDataSource rollManager;
    private static HistoryDataSource historyDataSource;
    private static DiceSoundDatabase soundManager;
    private static AppSettings appPreferences;

    // onPause sets these when the matching dialog is visible. onCreate reopens at most one,
    // checking About, Upgrade, Settings and then Dice Sounds in that order, and clears only the
    // flag it acted on. They are static so they outlive the destroyed instance.
    private static boolean pendingAbout = false;
    private static boolean pendingUpgrade = false;
    private static boolean pendingSettings = false;
    private static boolean pendingDiceSounds = false;
    private static MainActivity instance = null;
    // When true, onCreate skips billing setup. isElite exposes it to the drawer, which then hides
    // the upgrade row and changes its title.
    static boolean eliteUnlocked = false;
    // Message for a recreated upgrade dialog. Positive ids are looked up as strings;
    // showUpgradeDialog stores -1, so the recreated dialog gets a null message.
    private static int upgradeMessageId = R.string.limited_sounds;
    // Request code passed to launchPurchaseFlow for the elite purchase.
    static final Integer eliteRequestCode = 53684;

    private EasyRatingDialog ratingDialog;

    BillingHelper billingHelper;

    private NavigationDrawerFragment navigationFragment;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private SlidingTabLayout slidingTabLayout;
    // Number of pager pages; it must match the length of tabIconIds.
    private int pageCount = 4;
    TextToSpeech tts;
    private AboutDialogFragment aboutDialog;
    private UpgradeDialogFragment upgradeDialog;
    private SettingsFragment settingsFragment;
    private DiceSoundsFragment diceSoundsFragment;
    // Set when a purchase flow is launched. While it is true, purchaseElite rebuilds the billing
    // helper instead of launching another flow.
    boolean upgradeInProgress = false;
    // The navigation drawer registers here in its onCreate. Removing a listener that is not in the
    // list does nothing.
    List<BooleanListener> drawerListeners = new ArrayList<>();

    /**** Accessors ****/

    public static boolean isElite() {
        return eliteUnlocked;
    }

    public TextToSpeech getTts() {
        return tts;
    }

    public static FavoritesDataSource getRollManager() {
        return rollManager;
    }

    public static HistoryDataSource getHistoryDataSource() {
        return historyDataSource;
    }

    public static DiceSoundDatabase getSoundManager() {
        return soundManager;
    }

    public static AppSettings getAppPreferences() {
        return appPreferences;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    public void addDrawerListener(BooleanListener listener) {
        drawerListeners.add(listener);
    }

    public void removeDrawerListener(BooleanListener listener) {
        if (drawerListeners.contains(listener)) {
            drawerListeners.remove(listener);
        }
    }

    // The flag is stored on the application object, so it outlives this activity.
    public void setAppFlag(String key, boolean flag) {
        ((CritDiceApp) getApplication()).setFlag(key, flag);
    }

    /**** onCreate() ****/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabIconIds = new String[]{String.valueOf(R.drawable.basic_dice_bag_24dp),
                String.valueOf(R.drawable.advanced_dice_bag_24dp),
                String.valueOf(R.drawable.ic_favorite_border_white_24dp),
                String.valueOf(R.drawable.ic_history_white_24dp),
        };

        // Must be set before setContentView inflates the drawer fragment, because that fragment's
        // onCreate calls getInstance().
        instance = this;

        dbHelper = new CritDiceDbHelper(this);
        rollManager = new FavoritesDataSource(dbHelper);
        soundManager = new DiceSoundDatabase(dbHelper);
        appPreferences = new AppSettings(this);

        getPackageManager().getInstallerPackageName(getPackageName());
        billingHelper = new BillingHelper(this, BillingKey.from(this));
        ratingDialog = new EasyRatingDialog(this);

        // Created only once per process, so roll history survives activity recreation, unlike the
        // managers above that are rebuilt on every onCreate.
        if (historyDataSource == null) {
            historyDataSource = new HistoryDataSource();
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Setup starts only while elite is locked; onDestroy disposes the helper only if setup
        // completed.
        if (!MainActivity.eliteUnlocked) {
            billingHelper.startSetup(new BillingSetupListener(this));
        }

        if (appPreferences.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        appPreferences.addListener(this);

        // If construction fails, the error is logged and tts stays null, which onDestroy checks
        // for.
        try {
            tts = new TextToSpeech(this, new TtsInitListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException e) {/* Ignore it. */}
        getSupportActionBar().setHomeButtonEnabled(true);

        navigationFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        navigationFragment.setUp(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawerLayout), toolbar);
        ClickableLinearLayout linear = (ClickableLinearLayout) findViewById(R.id.linearLayoutMain);
        linear.setNavigationFragment(navigationFragment);

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);

        // A layout without the tab strip shows the toolbar title and builds no pager, so viewPager
        // and pagerAdapter stay null. chooseSoundsDirectory makes the same check to pick the
        // picker's theme.
        if (slidingTabLayout == null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), tabIconIds, pageCount);
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            viewPager.setAdapter(pagerAdapter);

            viewPager.addOnPageChangeListener(new PageChangeListener(this));

            slidingTabLayout.setDistributeEvenly(false);
            slidingTabLayout.setCustomTabColorizer(new TabColorProvider(this));
            slidingTabLayout.setViewPager(viewPager);
            // Reselects the tab that onSaveInstanceState stored under current_tab.
            if (savedInstanceState != null) {
                int currentTab = savedInstanceState.getInt("current_tab");
                slidingTabLayout.setCurrentPage(currentTab);
            }
        }

        // Reopens the dialog that onPause dismissed. The upgrade dialog gets its stored message id
        // back, so a message passed to showUpgradeDialogWithMessage reappears unchanged.
        if (pendingAbout) {
            aboutDialog = new AboutDialogFragment();
            aboutDialog.show(getSupportFragmentManager(), "fragment_about");
            pendingAbout = false;
        }
        else if (pendingUpgrade) {
            upgradeDialog = new UpgradeDialogFragment();
            if (upgradeMessageId > 0) {
                upgradeDialog.setMessage(getResources().getString(upgradeMessageId));
            }
            else {
                upgradeDialog.setMessage((String) null);
            }
            upgradeDialog.show(getSupportFragmentManager(), "fragment_upgrade");
            pendingUpgrade = false;
        }
        else if (pendingSettings) {
            settingsFragment = new SettingsFragment();
            settingsFragment.show(getSupportFragmentManager(), "settings");
            pendingSettings = false;
        }
        else if (pendingDiceSounds) {
            diceSoundsFragment = new DiceSoundsFragment();
            diceSoundsFragment.show(getSupportFragmentManager(), "dice_sounds");
            pendingDiceSounds = false;
        }
    }

    /**** Cleanup ****/

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        // dispose runs only after setup succeeded. The field is nulled either way, so a late
        // onActivityResult skips the helper.
        if (billingHelper != null) {
            if (billingHelper.isSetUp()) {
                billingHelper.dispose();
            }
            billingHelper = null;
        }

        // A newer instance may already have taken its place.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (ratingDialog != null) {
            ratingDialog.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ratingDialog != null) {
            ratingDialog.showIfNeeded();
        }
        appPreferences.addListener(this);
    }

    @Override
    protected void onPause() {
        // Every visible dialog is dismissed and its flag set, and every hidden one clears its
        // flag, so onCreate reopens only what was on screen at the last pause.
        if (aboutDialog != null && aboutDialog.isVisible()) {
            pendingAbout = true;
            aboutDialog.dismiss();
        }
        else {
            pendingAbout = false;
        }
        if (upgradeDialog != null && upgradeDialog.isVisible()) {
            pendingUpgrade = true;
            upgradeDialog.dismiss();
        }
        else {
            pendingUpgrade = false;
        }
        if (settingsFragment != null && settingsFragment.isVisible()) {
            pendingSettings = true;
            settingsFragment.dismiss();
        }
        else {
            pendingSettings = false;
        }
        if (diceSoundsFragment != null && diceSoundsFragment.isVisible()) {
            pendingDiceSounds = true;
            diceSoundsFragment.dismiss();
        }
        else {
            pendingDiceSounds = false;
        }
        // Pairs with the addListener in onResume, so preference changes are not delivered while
        // the activity is paused.
        appPreferences.removeListener(this);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (slidingTabLayout != null) {
                // Any exception here is swallowed, leaving the tab unsaved and onCreate reading 0.
                outState.putInt("current_tab", slidingTabLayout.getCurrentPage());
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**** Utility ****/

    public static void hideKeyboard(Activity activity, View view) {
        // The view must be attached to a window, because its window token identifies which
        // keyboard to hide.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**** Event Handlers ****/

    // Navigation Drawer
    @Override
    public void onItemSelected(int position) {
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // The drawer maps positions to items by comparing titles, since the Upgrade row is missing
        // for elite users and every later position shifts.
        NavigationDrawerFragment.MenuItem item = navigationFragment.getMenuItemAt(position);

        switch (item) {
            case Sounds:
                diceSoundsFragment = new DiceSoundsFragment();

                diceSoundsFragment.show(fragmentManager, "dice_sounds");
                break;

            case Settings:
                settingsFragment = new SettingsFragment();

                settingsFragment.show(fragmentManager, "settings");
                break;

            case Upgrade:
                showUpgradeDialog();
                break;

            case Share:
                shareApp();
                break;

            case Rate:
                rateApp();
                break;

            case Feedback:
                sendFeedback();
                break;

            case Help:
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("http://www.roll-guide.example/how-to-roll-dice")));
                break;

            case About:
                aboutDialog = new AboutDialogFragment();

                aboutDialog.show(fragmentManager, "fragment_about");
                break;
        }
    }

    public void showUpgradeDialog() {
        upgradeDialog = new UpgradeDialogFragment();
        // The value -1 tells onCreate to recreate this dialog with a null message.
        upgradeMessageId = -1;
        upgradeDialog.setMessage((String) null);

        upgradeDialog.show(getSupportFragmentManager(), "fragment_upgrade");
    }

    public void showUpgradeDialogWithMessage(int messageId) {
        upgradeDialog = new UpgradeDialogFragment();
        // Stored so a dialog recreated after a pause shows the same message.
        upgradeMessageId = messageId;
        upgradeDialog.setMessage(getResources().getString(upgradeMessageId));

        upgradeDialog.show(getSupportFragmentManager(), "fragment_upgrade");
    }

    @Override
    public void onDrawerOpened() {
    }

    @Override
    public void onDrawerClosed() {
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only when the drawer is closed does the activity
        // handle back normally.
        if (navigationFragment.isDrawerOpen()) {
            navigationFragment.closeDrawer();
        }
        else {
            super.onBackPressed();
        }
    }

    /**** Activity results ****/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // 1338 is the request code chooseSoundsDirectory uses. Any other code that the billing
            // helper does not claim is dropped here without reaching super.
            if (requestCode == 1338) {
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen directory under fileExtraPath. A missing path,
                    // or a cancelled pick, leaves the sound folder unchanged.
                    String path = data.getStringExtra("fileExtraPath");

                    if (path != null) {
                        appPreferences.setSoundFolder(path);
                    }
                }

                // re-open the dice sounds dialog
                diceSoundsFragment = new DiceSoundsFragment();
                // show throws IllegalStateException once state has been saved. The fallback then
                // adds the same fragment with commitAllowingStateLoss.
                try {
                    diceSoundsFragment.show(getSupportFragmentManager(), "dice_sounds");
                }
                catch (Exception e) {
                    android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(diceSoundsFragment, "dice_sounds");
                    transaction.commitAllowingStateLoss();
                }
                // The dialog was reopened directly, so onCreate must not open it a second time.
                pendingDiceSounds = false;
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**** Upgrade, sharing, and helpers ****/

    public void onEliteUpgradeRequested() {
        purchaseElite();
    }

    private void purchaseElite() {
        // Without a set-up helper no purchase can start, so the user sees an error dialog instead.
        if (billingHelper.isSetUp()) {
            if (!upgradeInProgress) {
                upgradeInProgress = true;
                // The result comes back through purchaseListener, after onActivityResult hands the
                // activity result to the helper.
                billingHelper.launchPurchaseFlow(
                        this,
                        "elite",
                        eliteRequestCode,
                        purchaseListener, "");
            } else {
                // A second request while a flow is marked in progress disposes the helper, creates
                // a fresh one and starts its setup instead of launching a purchase.
                billingHelper.dispose();
                billingHelper = new BillingHelper(this, BillingKey.from(this));
                billingHelper.startSetup(new BillingSetupFinishedListener(this));
            }
        } else {
            showMessage(getString(R.string.unable_to_connect_to_google_play));
        }
    }

    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "CritDice");
        // The message is the two string resources joined with nothing between them.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.check_this_out) + getResources().getString(R.string.app_store_url));
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    private void rateApp() {
        // When ratingDialog exists it handles rating. Otherwise the Play Store app is opened,
        // with the web page used if nothing handles the market: scheme.
        if (ratingDialog != null) {
            ratingDialog.rateNow();
        } else {
            String appName = this.getPackageName();
            String googlePlayStoreUri = "market://details?id=" + appName;
            String googlePlayStoreUriWeb = "http://play.google.com/store/apps/details?id=" + appName;

            try {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(googlePlayStoreUri));
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(googlePlayStoreUriWeb));
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
            }
        }
    }

    private void sendFeedback() {
        // If the package lookup fails, the subject is the app name, then " v", a second space and
        // the feedback string.
        String version = "";

        try {
            version = this.getApplication().getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // version stays empty
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@roll-guide.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " v" + version + " " + getString(R.string.feedback));
        // Checks that a mail handler exists first, because startActivity would throw
        // ActivityNotFoundException without one.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.no_email_apps_installed), Toast.LENGTH_SHORT).show();
        }
    }

    public void chooseSoundsDirectory() {
        Intent filePickerIntent = new Intent(this, FilePickerActivity.class);
        filePickerIntent.putExtra("scope", Scope.ALL);
        filePickerIntent.putExtra("request", Request.DIRECTORY);
        filePickerIntent.putExtra("intentExtraColorId", R.color.highlight);

        // Without the tab strip the picker uses the dialog theme; otherwise it opens as a full
        // activity.
        if (slidingTabLayout == null) {
            filePickerIntent.putExtra("themeType", ThemeType.DIALOG_NO_ACTION_BAR);
        }
        else {
            filePickerIntent.putExtra("themeType", ThemeType.ACTIVITY);
        }

        // onActivityResult matches 1338 to store the chosen folder and reopen the dice sounds
        // dialog.
        this.startActivityForResult (filePickerIntent, 1338);
    }

    /**** Preferences ****/

    @Override
    public void onStringChanged(String key) {
        // Only the keep-screen-on key is handled and other keys are ignored. The window flag
        // follows the stored setting, read again here.
        if (key.equals(AppSettings.keepScreenOnKey)) {
            if (appPreferences.isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**** Billing ****/

    BillingHelper.PurchaseCallback purchaseListener = new PurchaseFinishedListener(this);

    // Both callbacks are field initializers that receive this activity, so they exist before
    // onCreate runs.
    BillingHelper.InventoryCallback billingListener = new InventoryListener(this);

    // Consumes the purchase and always returns true, whatever consume did.
    public static boolean consumeAndAccept(Purchase purchase) {
        purchase.consume();

        return true;
    }

    // Shows msg in a dialog whose single OK button just closes it.
    public void showMessage(String msg) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.create().show();
    }
}
