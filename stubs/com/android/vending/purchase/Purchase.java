/*
 * Stand-in for Google's in-app billing helper (not served); answers unpaid.
 * Written from the app's callers only. The stand-in never creates a Purchase itself: only a
 * test may build one and put it in the inventory with IabHelper.putTestPurchase.
 */
package com.android.vending.purchase;

/**
 * An owned item: its SKU, the purchase JSON as the store sent it, and the store's signature.
 */
public class Purchase {

    private final String itemType;
    private final String sku;
    private final String originalJson;
    private final String signature;

    /**
     * @param itemType "inapp" or "subs"
     */
    public Purchase(String itemType, String sku, String originalJson, String signature) {
        this.itemType = itemType;
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
