/*
 * Stand-in for Google's in-app billing helper (not served); answers unpaid.
 * Written from the app's callers only. There is no store connection: setup succeeds locally,
 * inventory queries return an empty inventory, and every purchase flow ends with "billing
 * unavailable", so no purchase, token or licence is ever produced. Only a test may put items in
 * the inventory (putTestPurchase, putTestSkuDetails); nothing in the app calls those.
 */
package com.android.vending.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing helper: set it up, query the inventory, buy and consume. Every listener is called
 * later on the main thread, as the store's answers would be.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** What the "store" holds; empty unless a test filled it. */
    private static final Inventory testInventory = new Inventory();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;

    public IabHelper(Context context) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /**
     * @param querySkuDetails whether product details are wanted
     * @param moreSkus SKUs whose details are wanted besides the owned ones; may be null
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkSetupDone();
        final Inventory inventory = new Inventory(testInventory);
        if (querySkuDetails) {
            List<String> skus = inventory.getAllOwnedSkus();
            if (moreSkus != null) {
                skus.addAll(moreSkus);
            }
            inventory.retainDetails(skus);
        } else {
            inventory.retainDetails(new ArrayList<String>());
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        failPurchase(listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener,
                                               String extraData) {
        failPurchase(listener);
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone();
        final boolean owned = testInventory.getPurchase(purchase.getSku()) != null;
        if (owned) {
            testInventory.erasePurchase(purchase.getSku());
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, owned
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
            }
        });
    }

    /**
     * No purchase flow ever starts an activity here, so no result belongs to this helper.
     *
     * @return false: the result was not handled
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Drops the helper; callbacks still pending are not delivered. */
    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    /** For tests only: puts an owned purchase in the inventory every helper sees. */
    public static void putTestPurchase(Purchase purchase) {
        testInventory.addPurchase(purchase);
    }

    /** For tests only: offers product details in the inventory every helper sees. */
    public static void putTestSkuDetails(SkuDetails details) {
        testInventory.addSkuDetails(details);
    }

    /** For tests only: empties the inventory again. */
    public static void clearTestInventory() {
        testInventory.retainDetails(new ArrayList<String>());
        for (String sku : testInventory.getAllOwnedSkus()) {
            testInventory.erasePurchase(sku);
        }
    }

    private void failPurchase(final OnIabPurchaseFinishedListener listener) {
        checkSetupDone();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing unavailable: purchases are not supported in this build."), null);
            }
        });
    }

    private void checkSetupDone() {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }

    private void post(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    runnable.run();
                }
            }
        });
    }
}
