/*
 * Handles the end of a purchase: reports failures or failed verification, and on a verified
 * "elite" purchase unlocks elite, thanks the user and notifies drawer listeners.
 */
package com.zensatia.critdice;

import android.widget.Toast;

import com.zensatia.critdice.iab.BillingHelper;
import com.zensatia.critdice.iab.BillingResult;
import com.zensatia.critdice.iab.Purchase;

class PurchaseFinishedListener implements BillingHelper.PurchaseCallback {
	final MainActivity activity;

	PurchaseFinishedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		// Cleared before every other check, so it resets even when the helper is null or the
		// purchase failed.
		activity.upgradeInProgress = false;
		if (activity.billingHelper != null) {
			if (result.isFailure()) {
				// Failures with response code -1005 are not reported to the user.
				if (result.getResponse() != -1005) {
					activity.showMessage(activity.getString(R.string.error_purchasing) + "\n" + result.getMessage());
				}
			} else if (!MainActivity.consumeAndAccept(purchase)) {
				activity.showMessage(activity.getString(R.string.error_purchasing_authenticity_failed));
			} else if (purchase.getSku().equals("elite")) {
				MainActivity.eliteUnlocked = true;
				Toast.makeText(activity, activity.getString(R.string.thanks_for_upgrading), Toast.LENGTH_SHORT).show();
				for (BooleanListener listener : activity.drawerListeners) {
					listener.onBooleanChanged(true);
				}
			}
		}
	}
}
