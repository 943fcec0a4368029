// Stand-in for the app store's billing service, which is not rebuilt here. It answers unpaid:
// setup succeeds, the inventory owns nothing, and every purchase ends in a failure result. Only a
// test's own call to setOwnedForTest can make an item owned.
package com.zensatia.critdice.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper {
    public interface SetupCallback {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryCallback {
        void onInventoryQueried(BillingResult result, Inventory inventory);
    }

    public interface PurchaseCallback {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private static final Set<String> owned = new HashSet<>();
    private boolean setUp;

    public BillingHelper(Context context, String key) {
    }

    /** For tests only: the inventory owns these items from now on. */
    public static void setOwnedForTest(String... skus) {
        owned.clear();
        for (String sku : skus) {
            owned.add(sku);
        }
    }

    public void startSetup(SetupCallback callback) {
        setUp = true;
        callback.onSetupFinished(new BillingResult(0, "Setup successful."));
    }

    public boolean isSetUp() {
        return setUp;
    }

    public void dispose() {
        setUp = false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventory(InventoryCallback callback) {
        callback.onInventoryQueried(new BillingResult(0, "Inventory refreshed."), new Inventory(owned));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseCallback callback, String payload) {
        callback.onPurchaseFinished(new BillingResult(3, "Billing is not available in this build."), null);
    }
}
