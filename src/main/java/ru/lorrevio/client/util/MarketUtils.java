/*
 * Drives Google Play billing and the server API through one three-part MarketCallback, with null
 * callbacks replaced by a no-op one. waitForProducts polls on the main thread each second until
 * the startup data service stops, then reports whether products are stored in settings. A purchase
 * fetches a server token, sets up IabHelper and launches the Play flow with it. Consuming queries
 * the owned inventory and, one purchase at a time, submits it to the server before consuming it in
 * Play, stopping at the first failure. updateBalance refreshes the stored account balance.
 */
package ru.lorrevio.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.purchase.IabHelper;
import com.android.vending.purchase.IabResult;
import com.android.vending.purchase.Inventory;
import com.android.vending.purchase.Purchase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Queue;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.api.retrofit.ApiFacade;
import ru.lorrevio.client.model.Product;
import ru.lorrevio.client.model.RetrofitMambaProfileResponse;
import ru.lorrevio.client.model.purchase.PurchaseTokenResponse;
import ru.lorrevio.client.model.response.MambaResponseApi5;
import ru.lorrevio.client.service.StartupDataService;
import ru.lorrevio.client.ui.activity.MambaActivity;

public class MarketUtils {

    /**
     * Bound to the main looper, so every delayed poll in waitForProducts runs on the UI thread
     * whichever thread called it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns not {@code null} callback.
     * If null will be passed return empty callback.
     */
    private static MarketCallback orEmptyCallback(MarketCallback c) {
        // Lets every entry point call callback methods without null checks.
        return c == null ? MarketUtils.EMPTY_CALLBACK : c;
    }

    /**
     * Returns a sorted copy ordered by ascending coins, leaving the input collection untouched;
     * products with 100, 50 and 500 coins come back as 50, 100, 500. Equal coin counts keep their
     * relative order because Collections.sort is stable.
     */
    public static ArrayList<Product> sortProductsByPrice(Collection<Product> products) {
        final ArrayList<Product> list = new ArrayList<Product>(products);
        Collections.sort(list, new Comparator<Product>() {
            @Override
            public int compare(Product p1, Product p2) {
                return p1.coins > p2.coins ? 1 : (p1.coins < p2.coins ? -1 : 0);
            }
        });
        return list;
    }

    /**
     * isForce waits for any running startup service to finish and then starts it again; otherwise
     * already stored products give onSuccess at once, without onStart. On both paths the products
     * check runs only once the service is no longer running.
     */
    public static void waitForProducts(final Context context,
                                       final boolean isSubscription,
                                       final boolean isForce,
                                       final MarketCallback marketCallback) {
        final MarketCallback callback = orEmptyCallback(marketCallback);
        final Runnable waitForProductsRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick re-posts itself while the service runs; if it stops between the third
                // and fourth tick, the result arrives at the fourth. Null products afterwards are
                // reported as onFailure.
                if (StartupDataService.isRunning()) {
                    mainHandler.postDelayed(this, 1000L);
                } else if (MambaApplication.getSettings().getProducts(isSubscription) == null) {
                    callback.onFailure();
                } else {
                    callback.onSuccess();
                }
            }
        };

        final Runnable waitForServiceRunnable = new Runnable() {
            @Override
            public void run() {
                if (StartupDataService.isRunning()) {
                    mainHandler.postDelayed(this, 1000L);
                } else {
                    // The service is started only after no instance is running, and the first
                    // products check follows one second later.
                    context.startService(new Intent(context, StartupDataService.class));
                    mainHandler.postDelayed(waitForProductsRunnable, 1000L);
                }
            }
        };
        if (isForce) {
            callback.onStart();
            waitForServiceRunnable.run();
        } else {
            if (MambaApplication.getSettings().getProducts(isSubscription) == null) {
                callback.onStart();
                if (!StartupDataService.isRunning()) {   // Check if service didn't start already
                    context.startService(new Intent(context, StartupDataService.class));
                }
                mainHandler.postDelayed(waitForProductsRunnable, 1000L);
            } else {
                callback.onSuccess();
            }
        }
    }

    public static void purchaseProduct(final Activity activity,
                                       final String productId,
                                       final MarketCallback marketCallback) {
        final MarketCallback callback = orEmptyCallback(marketCallback);
        callback.onStart();
        // The token request runs first; a server failure ends in onFailure before Play is
        // contacted.
        ApiFacade.getInstance().getPurchaseToken("google_play",
                productId, new Callback<PurchaseTokenResponse>(){
            @Override
            public void success(PurchaseTokenResponse response, Response response2) {
                final IabHelper iabHelper = new IabHelper(activity);
                iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        // The flow is launched once setup finishes, whatever its result, with
                        // request code 1013 and the server token passed as the last argument.
                        iabHelper.launchPurchaseFlow(activity, productId, 1013,
                                new IabHelper.OnIabPurchaseFinishedListener() {

                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                // Any completion of the flow is reported as onSuccess; its result
                                // and purchase are not read here.
                                callback.onSuccess();
                            }
                        }, response.product.token);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }

    /**
     * Sends the purchase's original JSON and signature to the server and consumes it in Play only
     * after the server accepts it, so a purchase the server rejects stays owned and is picked up
     * again by the next consumePurchases run.
     */
    private static void submitPurchase(final ApiFacade apiFacade,
                                       final IabHelper iabHelper,
                                       final Purchase purchase,
                                       final MarketCallback marketCallback) {
        // Avoid NPE
        final MarketCallback callback = orEmptyCallback(marketCallback);
        callback.onStart();
        apiFacade.purchase("google_play",
                purchase.getOriginalJson(), purchase.getSignature(), new Callback<MambaResponseApi5>() {
            @Override
            public void success(MambaResponseApi5 mambaResponseApi5, Response response) {
                iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        // onSuccess needs both the server call and the local consume to succeed.
                        if (result.isSuccess()) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }

    /**
     * Walks the shared queue recursively: each success polls the next purchase, an empty queue
     * ends in onSuccess, and the first failure reports onFailure and leaves the rest. With A, B
     * and C queued, a server error on B leaves A consumed and C untouched.
     */
    private static void consumeNextPurchase(final ApiFacade api,
                                            final IabHelper iabHelper,
                                            final Queue<Purchase> purchases,
                                            final MarketCallback marketCallback) {
        final MarketCallback callback = orEmptyCallback(marketCallback);
        Purchase purchase = purchases.poll();
        if (purchase == null) {
            callback.onSuccess();
        } else {
            submitPurchase(api, iabHelper, purchase, new MarketCallback() {
                // Left empty so the outer callback is not restarted for each purchase.
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                    consumeNextPurchase(api, iabHelper, purchases, callback);
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            });
        }
    }

    /**
     * Sets up {@link IabHelper} and consumes all owned purchases asynchronously.
     */
    public static void consumePurchases(final Context context,
                                        final MarketCallback marketCallback) {
        final MarketCallback callback = orEmptyCallback(marketCallback);
        final IabHelper iabHelper = new IabHelper(context);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Only a successful setup goes on to the inventory query; otherwise onFailure is
                // reported, with no onStart on either path.
                if (result.isSuccess()) {
                    consumePurchases(ApiFacade.getInstance(), iabHelper, callback);
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Submits every owned purchase to the api and consumes it on iabHelper, one after another.
     * @param api API to submit purchases to.
     * @param iabHelper IabHelper that was successfully setup
     */
    public static void consumePurchases(final ApiFacade api,
                                        final IabHelper iabHelper,
                                        final MarketCallback marketCallback) {
        final MarketCallback callback = orEmptyCallback(marketCallback);
        iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                // Queues the purchase of every owned SKU in the order getAllOwnedSkus returns
                // them; with no owned SKUs the chain goes straight to onSuccess.
                Queue<Purchase> purchasesToConsume = new LinkedList<Purchase>();
                for (String sku: inv.getAllOwnedSkus()) {
                    purchasesToConsume.add(inv.getPurchase(sku));
                }
                consumeNextPurchase(api, iabHelper, purchasesToConsume, callback);
            }
        });
    }


    public static void updateBalance(Context context, final MarketCallback marketCallback) {
        final MarketCallback callback = orEmptyCallback(marketCallback);
        // Delegates to the ApiFacade singleton.
        updateBalance(ApiFacade.getInstance(), callback);
    }

    public static void updateBalance(final ApiFacade apiFacade,
                                     final MarketCallback marketCallback) {
        final MarketCallback callback = orEmptyCallback(marketCallback);
        callback.onStart();
        apiFacade.profile(new Callback<RetrofitMambaProfileResponse>() {

            @Override
            public void success(RetrofitMambaProfileResponse retrofitMambaProfileResponse, Response response) {
                // The balance is written and committed before onSuccess, so code run from the
                // callback reads the new value.
                MambaApplication.getSettings().setUserBalance(retrofitMambaProfileResponse.anketa.accountBalance);
                MambaApplication.getSettings().commitUpdates();
                callback.onSuccess();
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }

    /**
     * Maps billing progress onto a MambaActivity's loading UI; isGlobal picks the full-screen
     * loading view over a progress dialog.
     */
    public static class MarketMambaActivityCallback implements MarketCallback {

        private final MambaActivity activity;
        private final boolean isGlobal;
        private final Runnable onSuccessAction;
        private final boolean stopProgressOnSuccess;

        public MarketMambaActivityCallback(final MambaActivity activity,
                                           final boolean isGlobal,
                                           final Runnable onSuccess,
                                           final boolean stopProgressOnSuccess) {
            this.activity = activity;
            this.isGlobal = isGlobal;
            this.onSuccessAction = onSuccess;
            this.stopProgressOnSuccess = stopProgressOnSuccess;
        }

        @Override
        public void onStart() {
            if (isGlobal) {
                activity.showLoadingView();
            } else {
                activity.showLoadingDialog();
            }
        }

        @Override
        public void onSuccess() {
            // With stopProgressOnSuccess false the loading indicator stays visible while
            // onSuccessAction runs; onSuccessAction must not be null.
            if (stopProgressOnSuccess) {
                if (isGlobal) {
                    activity.showNormalView();
                } else {
                    activity.dismissProgressDialog();
                }
            }
            onSuccessAction.run();
        }

        @Override
        public void onFailure() {
            // The dialog is dismissed only in dialog mode; both modes then show the trouble view
            // with a generic error text.
            if (!isGlobal) {
                activity.dismissProgressDialog();
            }
            activity.showTroubleView(activity.getString(R.string.error_unknown_try_begin));
        }
    }

    /**
     * No-op callback that orEmptyCallback substitutes for null.
     */
    public static final MarketCallback EMPTY_CALLBACK = new MarketCallback() {
        @Override
        public void onStart() {}

        @Override
        public void onSuccess() {}

        @Override
        public void onFailure() {}
    };

    /**
     * onStart marks the start and onSuccess or onFailure the end, but onSuccess can arrive without
     * onStart, as in waitForProducts with stored products and in consumePurchases with nothing
     * owned.
     */
    public static interface MarketCallback {

        void onStart();

        void onSuccess();

        void onFailure();
    }
}
