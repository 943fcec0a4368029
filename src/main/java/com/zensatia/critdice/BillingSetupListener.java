/*
 * After billing setup succeeds, asks the activity's billing helper to query inventory, handing
 * results to the activity's billing listener; a failed setup is silently ignored.
 */
package com.zensatia.critdice;

import com.zensatia.critdice.iab.BillingHelper;
import com.zensatia.critdice.iab.BillingResult;

class BillingSetupListener implements BillingHelper.SetupCallback {
	final MainActivity activity;

	BillingSetupListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		if (result.isSuccess() && activity.billingHelper != null)
			activity.billingHelper.queryInventory(activity.billingListener);
	}
}
