// Part of the billing stand-in (see BillingHelper): no key is made.
package com.zensatia.critdice.iab;

import android.content.Context;

public class BillingKey {
    public static String from(Context context) {
        return null;
    }
}
