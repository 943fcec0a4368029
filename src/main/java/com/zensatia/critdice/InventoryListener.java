/*
 * Processes the inventory query result: failures are shown to the user; otherwise the "elite"
 * purchase decides the static elite flag and every drawer listener is told the current elite
 * state.
 */
package com.zensatia.critdice;

import com.zensatia.critdice.iab.BillingHelper;
import com.zensatia.critdice.iab.BillingResult;
import com.zensatia.critdice.iab.Inventory;
import com.zensatia.critdice.iab.Purchase;

class InventoryListener implements BillingHelper.InventoryCallback {
	final MainActivity activity;

	InventoryListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInventoryQueried(BillingResult result, Inventory inventory) {
		if (activity.billingHelper != null) {
			if (result.isFailure()) {
				activity.showMessage(activity.getString(R.string.failed_to_query_inventory) + ":\n" + result.getMessage());
			} else {
				Purchase eliteToken = inventory.getPurchase("elite");
				// Elite is unlocked only when an "elite" purchase exists and consumeAndAccept
				// approves it; otherwise the flag is set to false.
				MainActivity.eliteUnlocked = eliteToken != null && MainActivity.consumeAndAccept(eliteToken);
				for (BooleanListener listener : activity.drawerListeners) {
					listener.onBooleanChanged(MainActivity.isElite());
				}
			}
		}
	}
}
