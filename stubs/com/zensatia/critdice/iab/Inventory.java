// Part of the billing stand-in (see BillingHelper): the items owned.
package com.zensatia.critdice.iab;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private final Set<String> owned;

    Inventory(Set<String> owned) {
        this.owned = new HashSet<>(owned);
    }

    public Purchase getPurchase(String sku) {
        return owned.contains(sku) ? new Purchase(sku) : null;
    }
}
