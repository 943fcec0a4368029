/*
 * Exercises the first tab's key pad and Roll button on a started MainActivity. The tests check
 * what each tap writes into the input, which keys are enabled after it, the popup that shows a
 * roll, and the history entry it adds. They also check the view rebuilt after paging away and the
 * save key that opens the favorite editor.
 */
package com.zensatia.critdice;

import static com.zensatia.critdice.TestApp.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiceBagTest {
    @Test
    public void rollsD20PlusFiveAndRecordsIt() {
        MainActivity activity = start();
        DiceBagFragment bag = fragment(activity, DiceBagFragment.class);
        tap(bag, R.id.buttonClear, R.id.buttonD20, R.id.buttonPlus, R.id.button5);
        assertEquals("d20+5", text(bag, R.id.textViewInput));
        tap(bag, R.id.buttonRoll);

        int total = Integer.parseInt(popupText(R.id.textViewResultSummary));
        // A d20 gives 1 to 20, so adding 5 gives 6 to 25.
        assertTrue(total >= 6 && total <= 25);
        // The details start with the expression, then " : ", then the bracketed rolls.
        assertTrue(popupText(R.id.textViewResultDetails).startsWith("d20+5 : ["));
        assertTrue(popup().isShowing());
        // A click on the popup's background dismisses it.
        popup().getContentView().findViewById(R.id.linearLayoutBackground).performClick();
        assertFalse(popup().isShowing());
        assertEquals(1, MainActivity.getHistoryDataSource().getSize());
        // The stored total equals the shown one, so the popup and the history hold the same roll.
        assertEquals(total, (int) MainActivity.getHistoryDataSource().getHistory().get(0).getResult().getTotal());
    }

    @Test
    public void aFreshScreenOffersNoRollOnEitherTab() {
        MainActivity activity = start();
        tap(fragment(activity, DiceBagFragment.class), R.id.buttonClear);
        tap(fragment(activity, AdvancedDiceBagFragment.class), R.id.buttonClear);
        // The kept expressions are empty now, as on a new install; the next screen shows the layouts' keys.
        activity = start();
        assertFalse(view(fragment(activity, DiceBagFragment.class), R.id.buttonRoll).isEnabled());
        page(activity, 1);
        AdvancedDiceBagFragment advanced = fragment(activity, AdvancedDiceBagFragment.class);
        assertFalse(view(advanced, R.id.buttonRoll).isEnabled());
        // With no dice entered, the keep-highest key is off, while dN can still start a custom
        // die.
        assertFalse(view(advanced, R.id.buttonKeepHighest).isEnabled());
        assertTrue(view(advanced, R.id.buttonDN).isEnabled());
    }

    @Test
    public void offersOnlyTheKeysThatMayFollow() {
        MainActivity activity = start();
        DiceBagFragment bag = fragment(activity, DiceBagFragment.class);
        tap(bag, R.id.buttonClear);
        assertFalse(view(bag, R.id.buttonRoll).isEnabled());
        // Zero stays off on an empty input and again right after a die.
        assertFalse(view(bag, R.id.button0).isEnabled());
        tap(bag, R.id.buttonD6);
        assertTrue(view(bag, R.id.buttonRoll).isEnabled());
        assertFalse(view(bag, R.id.button0).isEnabled());
        tap(bag, R.id.buttonMinus);
        // After a minus the expression is unfinished, so Roll is off and a second operator cannot
        // follow.
        assertFalse(view(bag, R.id.buttonRoll).isEnabled());
        assertFalse(view(bag, R.id.buttonPlus).isEnabled());
        tap(bag, R.id.buttonD6);
        assertEquals("d6-d6", text(bag, R.id.textViewInput));
        // Tapping the same die again raises that term's count from d6 to 2d6 instead of adding a
        // term.
        tap(bag, R.id.buttonD6);
        assertEquals("d6-2d6", text(bag, R.id.textViewInput));
        // Delete removes the die part of the last term and leaves its count as a plain number:
        // d6-2d6 becomes d6-2.
        tap(bag, R.id.buttonDelete);
        assertEquals("d6-2", text(bag, R.id.textViewInput));
    }

    @Test
    public void anUnfinishedExpressionComesBackWithItsView() {
        MainActivity activity = start();
        DiceBagFragment bag = fragment(activity, DiceBagFragment.class);
        tap(bag, R.id.buttonClear, R.id.buttonD6, R.id.buttonPlus);
        // Two pages away the bag's view is destroyed; coming back makes it again.
        page(activity, 3);
        page(activity, 0);
        assertEquals("d6+", text(bag, R.id.textViewInput));
        // The plus key is still off, so the rebuilt view works out its enabled keys again from the
        // kept text.
        assertFalse(view(bag, R.id.buttonPlus).isEnabled());
        tap(bag, R.id.button2);
        assertEquals("d6+2", text(bag, R.id.textViewInput));
    }

    @Test
    public void saveKeyOpensTheEditorWithTheExpression() {
        MainActivity activity = start();
        DiceBagFragment bag = fragment(activity, DiceBagFragment.class);
        tap(bag, R.id.buttonClear, R.id.buttonD8, R.id.buttonSaveFavorite);
        EditFavoriteFragment editor = dialog(bag, EditFavoriteFragment.class);
        // The editor receives the bag's current expression, d8, as the text of its dice button.
        assertEquals("d8", text(editor, R.id.buttonSelectDice));
    }
}
