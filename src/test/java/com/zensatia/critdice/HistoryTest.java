/*
 * Robolectric tests of the history tab. Each test starts a fresh app through TestApp, rolls a d6
 * and then a d20 from the dice bag, and switches the pager to the history page. They then check
 * the list order, tapping a row to roll it again, and the row menu's remove, clear and
 * make-favorite actions. rollTwiceAndOpenHistory sets the activity and history fields that list,
 * title and menu read, so every test must call it first. Menu actions skip the popup: the item is
 * handed straight to HistoryMenuItemListener.
 */
package com.zensatia.critdice;

import static com.zensatia.critdice.TestApp.*;
import static org.junit.Assert.*;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private MainActivity activity;
    private HistoryFragment history;

    private void rollTwiceAndOpenHistory() {
        activity = start();
        DiceBagFragment bag = fragment(activity, DiceBagFragment.class);
        // Clear empties the bag first. The tests below expect this sequence to leave exactly two
        // history entries, a d6 roll and then a d20 roll.
        tap(bag, R.id.buttonClear, R.id.buttonD6, R.id.buttonRoll, R.id.buttonD20, R.id.buttonRoll);
        // Page index 3 is the last of the pager's four pages. The history fragment is looked up
        // only after the switch and the idle that page() runs.
        page(activity, 3);
        history = fragment(activity, HistoryFragment.class);
    }

    private RecyclerView list() {
        return (RecyclerView) view(history, R.id.recyclerViewHistory);
    }

    private String title(int row) {
        // getChildAt counts laid-out children of the RecyclerView, so row 0 is the top row on
        // screen, not a fixed adapter position.
        return ((TextView) list().getChildAt(row).findViewById(R.id.textViewHistoryTitle)).getText().toString();
    }

    /**
     * Inflates the real menu resource into a throwaway PopupMenu only to get a MenuItem with the
     * right id. It then calls the listener directly for the given roll and returns the listener's
     * click result.
     */
    private boolean menu(int itemId, PreviousRoll roll) {
        PopupMenu menu = new PopupMenu(activity, list());
        menu.inflate(R.menu.menu_history);
        MenuItem item = menu.getMenu().findItem(itemId);
        return new HistoryMenuItemListener(history, roll).onMenuItemClick(item);
    }

    @Test
    public void listsRollsNewestFirst() {
        rollTwiceAndOpenHistory();
        assertEquals(2, list().getChildCount());
        // The d20 was rolled last, so it sits on top.
        assertEquals("d20", title(0));
        assertEquals("d6", title(1));
        View row = list().getChildAt(0);
        String total = ((TextView) row.findViewById(R.id.textViewHistoryResult)).getText().toString();
        // Ties row 0 to index 0 of the data source, so the list and the stored history share the
        // same newest-first order.
        assertEquals(MainActivity.getHistoryDataSource().getHistory().get(0).getResult().getTotal().toString(), total);
    }

    @Test
    public void tappingARowRollsItAgainOnTop() {
        rollTwiceAndOpenHistory();
        // Row 1 is the older d6. Rolling it again adds a new entry on top, giving three rows, and
        // a single d6 must total 1 to 6.
        list().getChildAt(1).performClick();
        idle();
        assertEquals(3, list().getChildCount());
        assertEquals("d6", title(0));
        int total = Integer.parseInt(popupText(R.id.textViewResultSummary));
        assertTrue(total >= 1 && total <= 6);
    }

    @Test
    public void menuRemovesARow() {
        rollTwiceAndOpenHistory();
        PreviousRoll first = MainActivity.getHistoryDataSource().getHistory().get(0);
        // Removing index 0, the d20, must leave only the d6 in both the data source and the list.
        assertTrue(menu(R.id.menuItemHistoryRemove, first));
        idle();
        assertEquals(1, MainActivity.getHistoryDataSource().getSize());
        assertEquals(1, list().getChildCount());
        assertEquals("d6", title(0));
    }

    @Test
    public void clearHistoryAsksFirst() {
        rollTwiceAndOpenHistory();
        PreviousRoll first = MainActivity.getHistoryDataSource().getHistory().get(0);
        menu(R.id.menuItemHistoryClear, first);
        idle();
        SimpleAlertDialog confirm = dialog(history, SimpleAlertDialog.class);
        // Negative must leave both rolls and dismiss the dialog. The second pass confirms with
        // positive and must empty everything.
        tap(confirm, R.id.buttonNegative);
        assertEquals(2, MainActivity.getHistoryDataSource().getSize());
        assertNull(dialog(history, SimpleAlertDialog.class));

        menu(R.id.menuItemHistoryClear, first);
        idle();
        tap(dialog(history, SimpleAlertDialog.class), R.id.buttonPositive);
        assertEquals(0, MainActivity.getHistoryDataSource().getSize());
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void makeFavoriteOpensTheEditorWithTheRoll() {
        rollTwiceAndOpenHistory();
        // Opens the row's real popup menu, but the action is still fed through menu() with history
        // index 1, which is the d6. So the editor must show "d6".
        list().getChildAt(0).findViewById(R.id.imageButtonHistoryMenu).performClick();
        idle();
        menu(R.id.menuItemHistoryMakeFavorite, MainActivity.getHistoryDataSource().getHistory().get(1));
        idle();
        EditFavoriteFragment editor = dialog(history, EditFavoriteFragment.class);
        assertEquals("d6", text(editor, R.id.buttonSelectDice));
    }
}
