/*
 * Robolectric tests of the elite upgrade, with billing answered by the stub BillingHelper. A
 * purchase from the drawer fails and leaves the app unupgraded. Cancel just closes the upgrade
 * dialog. start("elite") makes the stub's inventory own "elite", which unlocks elite. Each test
 * calls start, which resets the owned items and the elite flag.
 */
package com.zensatia.critdice;

import static com.zensatia.critdice.TestApp.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    @Test
    public void upgradeFromTheDrawerFailsAndLeavesTheAppNotUpgraded() {
        MainActivity activity = start();
        assertFalse(MainActivity.isElite());
        drawer(activity, R.string.upgrade_to_elite);
        UpgradeDialogFragment upgrade = fragment(activity, UpgradeDialogFragment.class);
        assertEquals(View.GONE, view(upgrade, R.id.textViewUpgradeMessage).getVisibility());
        // Positive starts the purchase, which the stub fails at once. The failure shows up as the
        // latest dialog, whose message starts with the error_purchasing text, while the upgrade
        // dialog itself is gone.
        tap(upgrade, R.id.buttonPositive);

        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        String text = ((TextView) message.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text.startsWith(activity.getString(R.string.error_purchasing)));
        assertFalse(MainActivity.isElite());
        // The drawer still offers the upgrade row after the failed purchase.
        assertTrue(DrawerTest.drawerRows(activity).contains("Upgrade to Elite"));
        assertNull(fragment(activity, UpgradeDialogFragment.class));
    }

    @Test
    public void cancelClosesTheUpgradeDialog() {
        MainActivity activity = start();
        drawer(activity, R.string.upgrade_to_elite);
        tap(fragment(activity, UpgradeDialogFragment.class), R.id.buttonNegative);
        assertNull(fragment(activity, UpgradeDialogFragment.class));
    }

    @Test
    public void anOwnedUpgradeUnlocksElite() {
        MainActivity activity = start("elite");
        assertTrue(MainActivity.isElite());
        assertFalse(DrawerTest.drawerRows(activity).contains("Upgrade to Elite"));
        TextView title = (TextView) activity.getFragmentManager().findFragmentById(R.id.fragment_drawer).getView().findViewById(R.id.textViewTitle);
        assertEquals("CritDice Elite", title.getText().toString());

        // Creates eight favorites with totals 1 to 8 first. With elite unlocked, New Favorite must
        // then open the editor rather than the upgrade dialog.
        for (int i = 0; i < 8; i++) {
            MainActivity.getRollManager().createFavorite("F" + i, "Many", "d6", i + 1);
        }
        page(activity, 2);
        tap(fragment(activity, FavoritesFragment.class), R.id.buttonNewFavorite);
        assertNull(fragment(activity, UpgradeDialogFragment.class));
        assertNotNull(fragment(activity, EditFavoriteFragment.class));
    }
}
