/*
 * Robolectric tests of favorites: saving from the dice bag, the editor's validation, overwrite and
 * discard prompts, the dice picker with its basic and advanced tabs, the favorites tab's rows and
 * popup menu, the upgrade limits, and opening a version 5 database. Helpers drive the UI as a user
 * would and read stored data through MainActivity.getRollManager(), so checks compare what the
 * list shows with what was stored. Row lookups match the shown name and see only children that are
 * laid out, which is why openFavorites() expands every category first.
 */
package com.zensatia.critdice;

import static com.zensatia.critdice.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Set by start() or controller.get() in each test; every helper that looks up fragments or
     * resources reads it.
     */
    private MainActivity activity;

    /**
     * Switches to page 2 and expands every category header that is laid out. The flat view
     * position is converted to a packed position to get the group index, and a header is clicked
     * only when its group is collapsed. This makes the call idempotent: groups that are already
     * open stay open.
     */
    private FavoritesFragment openFavorites() {
        page(activity, 2);
        FavoritesFragment favorites = fragment(activity, FavoritesFragment.class);
        ExpandableListView list = (ExpandableListView) view(favorites, R.id.expandableListViewFavorites);
        for (int i = 0; i < list.getChildCount(); i++) {
            View group = list.getChildAt(i);
            if (group.findViewById(R.id.textViewFavoriteCategory) != null) {
                int position = list.getPositionForView(group);
                if (!list.isGroupExpanded(ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(position)))) {
                    list.performItemClick(group, position, 0);
                    idle();
                }
            }
        }
        return favorites;
    }

    /**
     * Opens the editor from the tab's new-favorite button; the result is null if another dialog,
     * such as the upgrade prompt, appears instead.
     */
    private EditFavoriteFragment newFavorite() {
        tap(openFavorites(), R.id.buttonNewFavorite);
        return fragment(activity, EditFavoriteFragment.class);
    }

    /**
     * Fills only name and category; callers supply the dice through the dice bag or
     * setDiceInput().
     */
    private static void fill(EditFavoriteFragment editor, String name, String category) {
        ((EditText) view(editor, R.id.editTextViewName)).setText(name);
        ((EditText) view(editor, R.id.autoCompleteTextViewCategory)).setText(category);
    }

    /**
     * Maps each space-separated token to a button id by forming "button" + the upper-cased token
     * with "+" replaced by "Plus". For example, "d20 + 5" taps buttonD20, buttonPlus and button5.
     * It then opens the editor with the save-favorite key, fills name and category, and saves. The
     * bag fragment is looked up before page 0 is selected.
     */
    private void save(String name, String category, String dice) {
        DiceBagFragment bag = fragment(activity, DiceBagFragment.class);
        page(activity, 0);
        tap(bag, R.id.buttonClear);
        for (String token : dice.split(" ")) {
            int id = activity.getResources().getIdentifier("button" + token.toUpperCase().replace("+", "Plus"), "id", activity.getPackageName());
            tap(bag, id);
        }
        tap(bag, R.id.buttonSaveFavorite);
        EditFavoriteFragment editor = fragment(activity, EditFavoriteFragment.class);
        fill(editor, name, category);
        tap(editor, R.id.buttonSave);
    }

    /**
     * Returns the first laid-out child whose name text equals the given name, or null when none
     * does, for example when its group is collapsed.
     */
    private static View row(FavoritesFragment favorites, String name) {
        ExpandableListView list = (ExpandableListView) view(favorites, R.id.expandableListViewFavorites);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.textViewFavoriteItemName);
            if (nameView != null && nameView.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Reads from the roll manager, not the list, so it shows what was stored whatever the UI
     * displays.
     */
    private static List<Favorite> stored(String category) {
        return MainActivity.getRollManager().getFavoritesByCategory(category);
    }

    /**
     * Opens the row's menu button and returns the menu of the popup Robolectric saw last, so the
     * menu belongs to that row.
     */
    private static Menu menuOf(FavoritesFragment favorites, String name) {
        row(favorites, name).findViewById(R.id.imageButtonFavoriteMenu).performClick();
        idle();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private void favoriteMenu(FavoritesFragment favorites, String name, int itemId) {
        menuOf(favorites, name).performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * Taps each ImageButton directly inside the toolbar, which reaches its navigation button
     * without needing an id for it.
     */
    private static void navigate(View toolbarOwner, int toolbarId) {
        Toolbar toolbar = (Toolbar) toolbarOwner.findViewById(toolbarId);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    @Test
    public void saveKeyStoresAFavoriteThatTheTabShows() {
        activity = start();
        // The spaced key sequence is stored as "d20+5", and the dialog closes once the favorite is
        // saved.
        save("Attack", "Melee", "d20 + 5");
        assertNull(fragment(activity, EditFavoriteFragment.class));
        List<Favorite> melee = stored("Melee");
        assertEquals(1, melee.size());
        assertEquals("d20+5", melee.get(0).getInput());
        FavoritesFragment favorites = openFavorites();
        assertNotNull(row(favorites, "Attack"));
        // Showing the group records its category in the preference of expanded categories, so it
        // stays open after a refresh.
        assertTrue(MainActivity.getAppPreferences().getExpandedCategories().contains("Melee"));
        favorites.refreshFavorites();
        idle();
        assertNotNull(row(favorites, "Attack"));

        EditFavoriteFragment editor = newFavorite();
        // A new editor starts with the last category used already filled in.
        assertEquals("Melee", ((EditText) view(editor, R.id.autoCompleteTextViewCategory)).getText().toString());
    }

    @Test
    public void everyRequiredFieldShowsItsError() {
        activity = start();
        EditFavoriteFragment editor = newFavorite();
        // A name of a single space counts as missing, the same as an empty category or no dice.
        fill(editor, " ", "");
        tap(editor, R.id.buttonSave);
        assertEquals(activity.getString(R.string.title_required), ((EditText) view(editor, R.id.editTextViewName)).getError());
        assertEquals(activity.getString(R.string.category_required), ((EditText) view(editor, R.id.autoCompleteTextViewCategory)).getError());
        assertEquals(activity.getString(R.string.dice_required), ((TextView) view(editor, R.id.buttonSelectDice)).getError());
        assertTrue(stored(" ").isEmpty());
    }

    @Test
    public void existingNameAndCategoryAskBeforeReplacing() {
        activity = start();
        save("Attack", "Melee", "d20");
        // Saving the same name and category a second time asks before replacing. A negative answer
        // keeps the editor open and the stored input at "d20". Saving again and answering yes
        // leaves one favorite holding "d12".
        save("Attack", "Melee", "d12");
        SimpleAlertDialog prompt = fragment(activity, SimpleAlertDialog.class);
        assertEquals(activity.getString(R.string.overwrite_existing_favorite), text(prompt, R.id.textViewMessage));
        tap(prompt, R.id.buttonNegative);
        EditFavoriteFragment editor = fragment(activity, EditFavoriteFragment.class);
        assertNotNull(editor);
        assertEquals("d20", stored("Melee").get(0).getInput());

        tap(editor, R.id.buttonSave);
        tap(fragment(activity, SimpleAlertDialog.class), R.id.buttonPositive);
        assertNull(fragment(activity, EditFavoriteFragment.class));
        assertEquals(1, stored("Melee").size());
        assertEquals("d12", stored("Melee").get(0).getInput());
    }

    @Test
    public void replacingTheOnlyFavoriteOfAnOpenGroupKeepsTheGroup() {
        activity = start();
        save("Attack", "Melee", "d20");
        EditFavoriteFragment editor = newFavorite();
        fill(editor, "Attack", "Melee");
        editor.setDiceInput("d12");
        tap(editor, R.id.buttonSave);
        tap(fragment(activity, SimpleAlertDialog.class), R.id.buttonPositive);
        View row = row(openFavorites(), "Attack");
        assertEquals("d12", ((TextView) row.findViewById(R.id.textViewFavoriteItemCommand)).getText().toString());
    }

    @Test
    public void openGroupsAreWrittenToDisk() throws Exception {
        activity = start();
        save("Attack", "Melee", "d20");
        save("Fireball", "Spells", "d6");
        FavoritesFragment favorites = openFavorites();
        ((ExpandableListView) view(favorites, R.id.expandableListViewFavorites)).collapseGroup(0);
        idle();
        // Reads the default shared-preferences file, "<package>_preferences.xml" in the app's data
        // folder, where the entries of a string set are written as <string> elements.
        String written = new String(Files.readAllBytes(new java.io.File(activity.getDataDir(),
                "shared_prefs/" + activity.getPackageName() + "_preferences.xml").toPath()), "UTF-8");
        assertTrue(written.contains("<string>Spells</string>"));
        assertFalse(written.contains("<string>Melee</string>"));
    }

    @Test
    public void cancelWithInputAsksToDiscard() {
        activity = start();
        EditFavoriteFragment editor = newFavorite();
        // A name alone counts as input. A negative answer keeps the editor open, and leaving by
        // the toolbar's navigation button asks again.
        fill(editor, "Heal", "");
        tap(editor, R.id.buttonCancel);
        tap(fragment(activity, SimpleAlertDialog.class), R.id.buttonNegative);
        assertNotNull(fragment(activity, EditFavoriteFragment.class));
        navigate(editor.getView(), R.id.toolbarNewFavorite);
        tap(fragment(activity, SimpleAlertDialog.class), R.id.buttonPositive);
        assertNull(fragment(activity, EditFavoriteFragment.class));
    }

    @Test
    public void anOpenEditorKeepsItsTextThroughRecreation() {
        activity = start();
        EditFavoriteFragment editor = newFavorite();
        fill(editor, "Heal", "Spells");
        // Recreation happens while the discard prompt is open, and the editor's typed name must
        // survive it.
        tap(editor, R.id.buttonCancel);
        TestApp.controller.recreate();
        idle();
        activity = TestApp.controller.get();
        editor = fragment(activity, EditFavoriteFragment.class);
        assertEquals("Heal", ((EditText) view(editor, R.id.editTextViewName)).getText().toString());
    }

    @Test
    public void pickerPutsItsExpressionOnTheDiceButton() {
        activity = start();
        EditFavoriteFragment editor = newFavorite();
        tap(editor, R.id.buttonSelectDice);
        SelectDiceDialog picker = fragment(activity, SelectDiceDialog.class);
        // The picker's first child fragment is the basic tab; tapping 3 and then d6 builds "3d6".
        SelectDiceFragment basic = (SelectDiceFragment) fragment(picker.getActivity(), SelectDiceDialog.class)
                .getChildFragmentManager().getFragments().get(0);
        tap(basic, R.id.button3, R.id.buttonD6);
        // Leaving the picker by its navigation button writes the expression onto the editor's dice
        // button.
        navigate(picker.getView(), R.id.toolbarSelectDice);
        assertEquals("3d6", text(editor, R.id.buttonSelectDice));
    }

    @Test
    public void pickersBasicTabOffersOnlyTheKeysThatMayFollow() {
        activity = start();
        tap(newFavorite(), R.id.buttonSelectDice);
        SelectDiceFragment basic = (SelectDiceFragment) fragment(activity, SelectDiceDialog.class)
                .getChildFragmentManager().getFragments().get(0);
        // Eight digits are past the longest number an expression takes.
        tap(basic, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8);
        // Once the number is too long, both the die keys and further digits are disabled; deleting
        // one digit turns the die keys back on.
        assertFalse(view(basic, R.id.buttonD6).isEnabled());
        assertFalse(view(basic, R.id.button9).isEnabled());
        tap(basic, R.id.buttonDelete);
        assertTrue(view(basic, R.id.buttonD6).isEnabled());
    }

    @Test
    public void pickerOpensOnTheAdvancedTabForAModifier() {
        activity = start();
        EditFavoriteFragment editor = newFavorite();
        // An expression with the L modifier makes the picker open on page 1, the advanced tab.
        editor.setDiceInput("4d6L");
        tap(editor, R.id.buttonSelectDice);
        SelectDiceDialog picker = fragment(activity, SelectDiceDialog.class);
        assertEquals(1, ((android.support.v4.view.ViewPager) picker.getView().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void pickersAdvancedTabBuildsAtLeastThreshold() {
        activity = start();
        EditFavoriteFragment editor = newFavorite();
        tap(editor, R.id.buttonSelectDice);
        SelectDiceDialog picker = fragment(activity, SelectDiceDialog.class);
        ((android.support.v4.view.ViewPager) picker.getView().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        idle();
        // After switching to page 1, the advanced tab is child fragment 1. Tapping 5, d10 and the
        // threshold key shows "5d10≥", and adding 8 completes it.
        AdvancedDiceFragment advanced = (AdvancedDiceFragment) picker.getChildFragmentManager().getFragments().get(1);
        tap(advanced, R.id.button5, R.id.buttonD10, R.id.buttonGreaterThan);
        assertEquals("5d10≥", text(advanced, R.id.textViewInput));
        tap(advanced, R.id.button8);
        navigate(picker.getView(), R.id.toolbarSelectDice);
        assertEquals("5d10≥8", text(editor, R.id.buttonSelectDice));
    }

    @Test
    public void tappingAFavoriteRollsIt() {
        activity = start();
        save("Attack", "Melee", "d20 + 5");
        FavoritesFragment favorites = openFavorites();
        row(favorites, "Attack").findViewById(R.id.cardViewFavorite).performClick();
        idle();
        // The popup title is "category - name", and the row's color view shows the same total as
        // the popup.
        assertEquals("Melee - Attack", popupText(R.id.textViewResultTitle));
        String total = popupText(R.id.textViewResultSummary);
        assertEquals(total, ((TextView) row(favorites, "Attack").findViewById(R.id.textViewFavoriteItemColor)).getText().toString());
        // History index 0 is the newest roll, and it keeps a link to the favorite that produced
        // it.
        PreviousRoll roll = MainActivity.getHistoryDataSource().getHistory().get(0);
        assertEquals("Attack", roll.getFavorite().getName());
    }

    @Test
    public void menuEditsAFavorite() {
        activity = start();
        save("Attack", "Melee", "d20");
        FavoritesFragment favorites = openFavorites();
        favoriteMenu(favorites, "Attack", R.id.menuItemFavoriteEdit);
        EditFavoriteFragment editor = fragment(activity, EditFavoriteFragment.class);
        assertEquals("Attack", ((EditText) view(editor, R.id.editTextViewName)).getText().toString());
        ((EditText) view(editor, R.id.editTextViewName)).setText("Smite");
        tap(editor, R.id.buttonSave);
        assertNotNull(row(favorites, "Smite"));
        assertNull(row(favorites, "Attack"));
        assertEquals("Smite", stored("Melee").get(0).getName());

        // Moved to another category, it leaves Melee empty; a new Melee favorite still shows.
        favoriteMenu(favorites, "Smite", R.id.menuItemFavoriteEdit);
        editor = fragment(activity, EditFavoriteFragment.class);
        ((EditText) view(editor, R.id.autoCompleteTextViewCategory)).setText("Ranged");
        tap(editor, R.id.buttonSave);
        editor = newFavorite();
        fill(editor, "Parry", "Melee");
        editor.setDiceInput("d8");
        tap(editor, R.id.buttonSave);
        assertNotNull(row(openFavorites(), "Parry"));
    }

    @Test
    public void menuDeletesAfterAsking() {
        activity = start();
        save("Attack", "Melee", "d20");
        FavoritesFragment favorites = openFavorites();
        // The first delete is answered negatively and keeps the favorite; the second, answered
        // yes, removes it from both the store and the list.
        favoriteMenu(favorites, "Attack", R.id.menuItemFavoriteDelete);
        tap(fragment(activity, SimpleAlertDialog.class), R.id.buttonNegative);
        assertEquals(1, stored("Melee").size());
        favoriteMenu(favorites, "Attack", R.id.menuItemFavoriteDelete);
        tap(fragment(activity, SimpleAlertDialog.class), R.id.buttonPositive);
        assertTrue(stored("Melee").isEmpty());
        assertNull(row(favorites, "Attack"));
    }

    @Test
    public void menuMovesAFavoriteWithinItsCategory() {
        activity = start();
        save("First", "Melee", "d20");
        save("Second", "Melee", "d12");
        FavoritesFragment favorites = openFavorites();
        // Moving up changes both the stored order, with index 0 first, and the order of the rows
        // on screen.
        favoriteMenu(favorites, "Second", R.id.menuItemFavoriteMoveUp);
        assertEquals("Second", stored("Melee").get(0).getName());
        ViewGroup list = (ViewGroup) view(favorites, R.id.expandableListViewFavorites);
        assertTrue(list.indexOfChild(row(favorites, "Second")) < list.indexOfChild(row(favorites, "First")));
        favoriteMenu(favorites, "Second", R.id.menuItemFavoriteMoveDown);
        assertEquals("First", stored("Melee").get(0).getName());

        // Only a favorite with a neighbour on that side offers the move.
        assertFalse(menuOf(favorites, "First").findItem(R.id.menuItemFavoriteMoveUp).isVisible());
        assertTrue(menuOf(favorites, "First").findItem(R.id.menuItemFavoriteMoveDown).isVisible());
        assertFalse(menuOf(favorites, "Second").findItem(R.id.menuItemFavoriteMoveDown).isVisible());
    }

    @Test
    public void modifiersAndANinthFavoriteNeedTheUpgrade() {
        // A favorite with a modifier is refused with the no_advanced_favorites message and nothing
        // is stored. Once eight favorites exist, the new-favorite button opens the
        // limited_favorites message instead of the editor.
        activity = start();
        EditFavoriteFragment editor = newFavorite();
        fill(editor, "Stats", "Character");
        editor.setDiceInput("4d6L");
        tap(editor, R.id.buttonSave);
        UpgradeDialogFragment upgrade = fragment(activity, UpgradeDialogFragment.class);
        assertEquals(activity.getString(R.string.no_advanced_favorites), text(upgrade, R.id.textViewUpgradeMessage));
        assertTrue(stored("Character").isEmpty());
        // Dismissed so the next step starts with no dialog open.
        upgrade.dismiss();

        for (int i = 0; i < 8; i++) {
            MainActivity.getRollManager().createFavorite("F" + i, "Many", "d6", i + 1);
        }
        tap(openFavorites(), R.id.buttonNewFavorite);
        upgrade = fragment(activity, UpgradeDialogFragment.class);
        assertEquals(activity.getString(R.string.limited_favorites), text(upgrade, R.id.textViewUpgradeMessage));
    }

    @Test
    public void opensAVersion5DatabaseWithItsFavorites() throws Exception {
        // Builds a CommandList holding "2d6" and "+3" and serializes it with Java object streams,
        // the form the old Favorites table keeps in its Commands blob.
        CommandList commands = new CommandList();
        commands.add("2d6");
        commands.add("+3");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(commands);

        // The old database is written at the app's "CritDice.db" path before the app starts, so
        // the first open finds it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("CritDice.db"), null);
        old.execSQL("CREATE TABLE Favorites(_ID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT NOT NULL, Category TEXT NOT NULL, Commands BLOB NOT NULL)");
        ContentValues values = new ContentValues();
        values.put("Name", "Fireball");
        values.put("Category", "Spells");
        values.put("Commands", bytes.toByteArray());
        old.insert("Favorites", null, values);
        // Sets SQLite's user_version, which an Android SQLiteOpenHelper compares with its own
        // version when it opens the file.
        old.setVersion(5);
        old.close();

        activity = start();
        List<Favorite> spells = stored("Spells");
        assertEquals(1, spells.size());
        assertEquals("Fireball", spells.get(0).getName());
        // After opening, the two stored commands are joined into the single input "2d6+3".
        assertEquals("2d6+3", spells.get(0).getInput());
    }
}
