/*
 * Stand-in for Google's in-app billing helper (not served); answers unpaid.
 * Written from the app's callers only.
 */
package com.android.vending.purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of an inventory query: product details and owned purchases, both keyed by SKU. The
 * stand-in's inventory is empty unless a test put something in it.
 */
public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    Inventory(Inventory source) {
        skuMap.putAll(source.skuMap);
        purchaseMap.putAll(source.purchaseMap);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    /** SKUs of all owned items, of every type. */
    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchaseMap.keySet());
    }

    /** SKUs of owned items of one type ("inapp" or "subs"). */
    public List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase purchase : purchaseMap.values()) {
            if (itemType.equals(purchase.getItemType())) {
                result.add(purchase.getSku());
            }
        }
        return result;
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }

    void erasePurchase(String sku) {
        purchaseMap.remove(sku);
    }

    /** Keeps only the details of the given SKUs. */
    void retainDetails(List<String> skus) {
        skuMap.keySet().retainAll(skus);
    }
}
