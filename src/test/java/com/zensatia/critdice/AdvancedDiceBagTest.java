/*
 * Drives the second tab of a started MainActivity through the TestApp helpers. The tests tap keys,
 * read the input and hint text, roll, and check the result popup, the upgrade dialog and the
 * history count. start("elite") gives an upgraded app, which the modifier rolls need; a plain
 * start() refuses them and records nothing.
 */
package com.zensatia.critdice;

import static com.zensatia.critdice.TestApp.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvancedDiceBagTest {
    @Test
    public void describesAndRollsAPlainExpression() {
        MainActivity activity = start();
        page(activity, 1);
        AdvancedDiceBagFragment bag = fragment(activity, AdvancedDiceBagFragment.class);
        // Clear comes first because the bag keeps its last expression between starts.
        tap(bag, R.id.buttonClear, R.id.button4, R.id.buttonD6);
        assertEquals("Roll 4 d6's.", text(bag, R.id.textViewHint));
        tap(bag, R.id.buttonRoll);
        int total = Integer.parseInt(popupText(R.id.textViewResultSummary));
        assertTrue(total >= 4 && total <= 24);
        assertEquals(1, MainActivity.getHistoryDataSource().getSize());
    }

    @Test
    public void modifierRollOpensTheUpgradeDialogUntilUpgraded() {
        MainActivity activity = start();
        page(activity, 1);
        AdvancedDiceBagFragment bag = fragment(activity, AdvancedDiceBagFragment.class);
        tap(bag, R.id.buttonClear, R.id.button4, R.id.buttonD6, R.id.buttonExcludeLowest);
        // The drop key writes an upper-case L, which the hint reads as dropping the lowest roll.
        assertEquals("4d6L", text(bag, R.id.textViewInput));
        assertEquals("Roll 4 d6's (drop the lowest roll).", text(bag, R.id.textViewHint));
        tap(bag, R.id.buttonRoll);

        // Without the upgrade, Roll opens the upgrade dialog instead of the result popup, and
        // nothing reaches the history.
        UpgradeDialogFragment upgrade = dialog(bag, UpgradeDialogFragment.class);
        assertEquals(activity.getString(R.string.no_advanced_rolls), text(upgrade, R.id.textViewUpgradeMessage));
        assertEquals(0, MainActivity.getHistoryDataSource().getSize());
    }

    @Test
    public void aFixedDieEndsCustomSides() {
        MainActivity activity = start("elite");
        page(activity, 1);
        AdvancedDiceBagFragment bag = fragment(activity, AdvancedDiceBagFragment.class);
        tap(bag, R.id.buttonClear, R.id.buttonDN, R.id.button7, R.id.buttonD6);
        // After the d6 the zero key is off, and the 5 that follows becomes its own +5 term rather
        // than more sides for d7.
        assertFalse(view(bag, R.id.button0).isEnabled());
        tap(bag, R.id.button5);
        assertEquals("d7+d6+5", text(bag, R.id.textViewInput));
        // After a roll, a fixed die starts a new expression that takes no more sides either.
        tap(bag, R.id.buttonClear, R.id.buttonDN, R.id.button7, R.id.buttonRoll, R.id.buttonD6, R.id.button5);
        assertEquals("d6+5", text(bag, R.id.textViewInput));
    }

    @Test
    public void modifierRollsOnceUpgraded() {
        MainActivity activity = start("elite");
        assertTrue(MainActivity.isElite());
        page(activity, 1);
        AdvancedDiceBagFragment bag = fragment(activity, AdvancedDiceBagFragment.class);
        // Five d2 that reroll every 1 all end on 2, so the total is certainly 5 × 2 = 10.
        tap(bag, R.id.buttonClear, R.id.button5, R.id.buttonD2, R.id.buttonReroll, R.id.button1, R.id.buttonRoll);
        assertEquals("10", popupText(R.id.textViewResultSummary));
        assertNull(dialog(bag, UpgradeDialogFragment.class));
    }
}
