/*
 * After billing setup ends, reports any failure to the user, then starts the "elite" purchase flow
 * through the activity's billing helper.
 */
package com.zensatia.critdice;

import com.zensatia.critdice.iab.BillingHelper;
import com.zensatia.critdice.iab.BillingResult;

class BillingSetupFinishedListener implements BillingHelper.SetupCallback {
	final MainActivity activity;

	BillingSetupFinishedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		if (!result.isSuccess()) {
			activity.showMessage(activity.getString(R.string.problem_setting_up_iab) + ":\n" + result.getMessage());
		}
		// Not guarded by the success check, so a purchase flow is attempted even after a failed
		// setup whenever the helper is non-null.
		if (activity.billingHelper != null)
			activity.billingHelper.launchPurchaseFlow(MainActivity.getInstance(), "elite", MainActivity.eliteRequestCode.intValue(),
					activity.purchaseListener, "");
	}
}
