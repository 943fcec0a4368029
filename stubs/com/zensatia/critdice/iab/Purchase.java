// Part of the billing stand-in (see BillingHelper): an owned item.
package com.zensatia.critdice.iab;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() { return sku; }

    public void consume() {
    }
}
