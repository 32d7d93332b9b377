/*
 * Stand-in for Google's in-app billing helper (not served); answers unpaid.
 * Written from the app's callers only. The stand-in has no store to ask, so it never creates
 * SkuDetails itself: only a test may build them and offer them with IabHelper.putTestSkuDetails.
 */
package com.android.vending.purchase;

/**
 * Store listing of one product: SKU, formatted price and description.
 */
public class SkuDetails {

    private final String sku;
    private final String price;
    private final String description;

    public SkuDetails(String sku, String price, String description) {
        this.sku = sku;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
