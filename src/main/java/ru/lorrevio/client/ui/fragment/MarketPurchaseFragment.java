/*
 * Sells VIP subscriptions through the in-app billing helper and reports each purchase to the
 * server. The flow runs in this order: the server product list goes into products, a fresh billing
 * helper is set up, the store inventory for those SKUs fills skuDetailsList for the adapter, and
 * the owned subscriptions fill purchases. Tapping a row posts the product to the server for a
 * payload. The payload response launches the store purchase flow, and each completed purchase is
 * posted back to the server. Server replies arrive as broadcasts whose actions end with TAG. A
 * successful reply drops that purchase and sends the next pending one. VIP users get no loading at
 * all.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.vending.purchase.IabHelper;
import com.android.vending.purchase.IabResult;
import com.android.vending.purchase.Inventory;
import com.android.vending.purchase.Purchase;
import com.android.vending.purchase.SkuDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Product;
import ru.lorrevio.client.model.response.ProductPayloadResponse;
import ru.lorrevio.client.model.response.ProductResponse;
import ru.lorrevio.client.model.response.PurchaseResponse;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.adapter.BuySubAdapter;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUtils;
import ru.lorrevio.client.util.MarketUtils;

public class MarketPurchaseFragment extends MambaFragment implements AdapterView.OnItemClickListener {

    /**
     * Suffix for every action this fragment registers, so its replies can be told apart from other
     * fragments' replies.
     */
    public final static String TAG = MarketPurchaseFragment.class.getSimpleName();

    /**
     * Recreated by each initBillingHelper call and set to null in onDestroy; purchase and
     * inventory calls are skipped while it is null.
     */
    private IabHelper billingHelper;
    private BuySubAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * Server products keyed by SKU, filled from the products response or from the saved bundle;
     * the adapter holds this same map.
     */
    private final HashMap<String, Product> products = new HashMap<String, Product>();
    /**
     * The adapter holds this exact list, so it is cleared and refilled in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private final List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
    /**
     * Store purchases not yet confirmed by the server, keyed by SKU; an entry is removed only when
     * the server reply has no error.
     */
    private final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

    public static MarketPurchaseFragment newInstance() {
        return new MarketPurchaseFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return wrapInLayoutSwitcher(inflater.inflate(R.layout.fragment_buy_sub, container, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before resetProductList below, which calls adapter.notifyDataSetChanged and
        // needs the adapter this creates.
        setupListView(view);
        if (savedInstanceState != null) {
            Bundle productsBundle = savedInstanceState.getBundle("productsBundle");
            resetProductList();
            if (productsBundle != null) {
                // Only products come back from the bundle; skuDetailsList stays empty until the
                // inventory query in onResume refills it.
                Map<String, Product> map = MambaUtils.convertBundleToMap(productsBundle);
                products.putAll(map);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty map means a server request whose reply later calls initBillingHelper; restored
        // products go straight to billing setup.
        if (!isVipUser()) {
            if (products.isEmpty()) {
                requestProducts();
            } else {
                initBillingHelper();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        super.onDestroy();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // The action fields are assigned only here, and both the requests and onResponseReceive
        // read them, so they are null until this has run.
        productsAction = MambaUtils.appendActionSuffix("api.method.getProduct.get.action", TAG);
        IntentFilter filter = new IntentFilter(productsAction);

        productPayloadAction = MambaUtils.appendActionSuffix("api.method.getProductPayload.postJson.action", TAG);
        filter.addAction(productPayloadAction);

        purchaseAction = MambaUtils.appendActionSuffix("api.method.purchase.postJson.action", TAG);
        filter.addAction(purchaseAction);

        return filter;
    }

    private String productsAction;
    private String productPayloadAction;
    private String purchaseAction;

    @Override
    public void onResponseReceive(Intent intent) {
        // The branches test which action's extra the intent carries, so one intent is handled as
        // one reply type only.
        if (intent.hasExtra(productsAction)) {
            final ProductResponse response = intent.getParcelableExtra(productsAction);
            // Replaces the whole product set rather than merging, then restarts billing setup,
            // which ends in a new inventory query.
            resetProductList();
            for (Product product : response.products) {
                products.put(product.sku, product);
            }
            initBillingHelper();
        } else if (intent.hasExtra(productPayloadAction)) {
            getMambaActivity().dismissProgressDialog();
            final ProductPayloadResponse response = intent.getParcelableExtra(productPayloadAction);
            final Product product = response.product;
            // The product in this reply carries the token that launchPurchaseFlow hands to the
            // store as the purchase's extra data.
            launchPurchaseFlow(product);
        } else if (intent.hasExtra(purchaseAction)) {
            PurchaseResponse response = intent.getParcelableExtra(purchaseAction);
            final Product product = response.product;

            // On success the chain continues: the SKU leaves purchases and
            // sendFirstPendingPurchase posts the next one until none remain. On error the purchase
            // stays pending and a dialog offers to copy the message.
            if (product != null) {
                if (TextUtils.isEmpty(product.error)) { /* запускать пользовательское действие, только если нет ошибки */
                    reloadParentVipStatus();
                    purchases.remove(product.sku);
                    sendFirstPendingPurchase();
                } else if (isAdded() && !isVipUser()) {
                    DialogsManager.showConfirmDialog(getMambaActivity(), R.string.error_title, product.error,
                                                        android.R.string.copy, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MambaUtils.copyToClipboard(getActivity(), product.error);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onRefreshPressed() {
        requestProducts();
    }

    @Override
    public void onRetry() {
        requestProducts();
    }

    /**
     * Сообщить фрагменту-родителю, что можно запросить состояние ViP'а
     * Вызывается после успешной покупки
     */
    private void reloadParentVipStatus() {
        GetVipFragment parentVipFragment = getParentVipFragment();
        if (parentVipFragment != null) {
            parentVipFragment.loadVipStatus();
        }
    }

    /**
     * Родительский фрагмент покупки VIP
     */
    private GetVipFragment getParentVipFragment() {
        // Returns null when there is no parent; a parent of any other type throws
        // ClassCastException here.
        return (GetVipFragment) getParentFragment();
    }

    /**
     * Запросить список продуктов с сервера
     */
    private void requestProducts() {
        startProgressActionAnimation();
        final Bundle getParam = new Bundle();
        getParam.putString("tag", "google_play_subscriptions");
        // The reply comes back through the productsAction branch of onResponseReceive.
        startDataService(getParam, null, productsAction);
    }

    private void showErrorDialog() {
        // Dialogs appear only while attached and only for non-VIP users, which matches showError.
        if (isAdded() && !isVipUser()) {
            DialogsManager.showAlertDialog(getMambaActivity(), R.string.error_title,
                                            R.string.error_occured_try_again);
        }
    }

    /**
     * Настроить listView и список для отображения
     */
    private void setupListView(View view) {
        final ListView listView = (ListView) view.findViewById(R.id.lv_products);
        listView.setOnItemClickListener(this);
        // Passes the same list and map instances, so later in-place changes show up after
        // notifyDataSetChanged.
        adapter = new BuySubAdapter(getActivity(), skuDetailsList, products);
        listView.setAdapter(adapter);
    }

    /**
     * Осуществить покупку
     */
    private void launchPurchaseFlow(Product product) {
        try {
            // With no helper the tap ends here silently, after the payload request has already
            // been made.
            if(billingHelper != null) {
                billingHelper.launchSubscriptionPurchaseFlow(getActivity(), product.sku, 1013,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                LogHelper.d(TAG, "Purchase flow on market finished.");

                                // пользователь отменил покупку
                                if (result.getResponse() == -1005) {
                                    return;
                                }

                                // A successful purchase is recorded before the post, so it can be
                                // resent by sendFirstPendingPurchase if the server reply has an
                                // error.
                                if (result.isFailure()) {
                                    showError("Problem with buying product on market: " + result);
                                } else {
                                    purchases.put(purchase.getSku(), purchase);
                                    sendPurchaseToServer(purchase);
                                }
                            }
                        }, product.token);
            }
        } catch (IllegalStateException e) {
            // If the helper rejects the call with IllegalStateException, only the generic
            // try-again dialog is shown.
            showErrorDialog();
        }
    }

    private void resetProductList() {
        // Requires adapter to exist, so it must not run before setupListView.
        products.clear();
        skuDetailsList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are the SkuDetails objects from skuDetailsList.
        final SkuDetails skuDetails = (SkuDetails) parent.getItemAtPosition(position);
        startPurchase(skuDetails);
    }

    /**
     * Выполнить покупку
     */
    private void startPurchase(final SkuDetails skuDetails) {
        // The progress dialog is skipped when detached, but the payload request is still sent.
        if (isAdded()) {
            getMambaActivity().showDialog(0);
        }
        // Each row comes from a SKU that exists in products, so the lookup succeeds as long as the
        // map has not been reset since the list was built.
        final Product product = products.get(skuDetails.getSku());
        final String json = product.generateJson();
        final Bundle postParam = new Bundle();
        postParam.putString("jsonString", json);
        startDataService(null, postParam, productPayloadAction);
    }

    /**
     * Настроить помощник для взаимодействия с Маркетом
     */
    private void initBillingHelper() {
        // Disposes any earlier helper, so every resume that has products starts a new asynchronous
        // setup.
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }

        LogHelper.d(TAG, "Creating IAB helper.");
        billingHelper = new IabHelper(getActivity());

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        LogHelper.d(TAG, "Starting setup.");
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                LogHelper.d(TAG, "Setup finished.");

                // Setup may finish after the fragment has left its activity, and then its result
                // is ignored.
                if (isDetached()) {
                    // Фрагмент уже отсоединён
                    return;
                }

                if (result.isFailure()) {
                    String message = "Problem setting up in-app billing: " + result;
                    // The dialog's button opens the profile screen, but only if the fragment is
                    // still attached.
                    DialogsManager.showMarketErrorDialog(getMambaActivity(), message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isAdded()) {
                                getMambaActivity().openProfileActivity();
                            }
                        }
                    });
                } else {
                    LogHelper.d(TAG, "Setup successful. Querying inventory.");
                    queryInventory();
                }
            }
        });
    }

    /**
     * Получить стоимость продуктов с Маркета
     */
    private void queryInventory() {
        // With no products or a detached fragment, the no-goods alert is shown and the query is
        // not started.
        if (products.isEmpty() || !isAdded()) {
            DialogsManager.showAlertDialog(getMambaActivity(), R.string.no_goods);
            return;
        }

        // Any earlier dialog is dismissed first, so at most one dialog stays referenced.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        progressDialog = ProgressDialog.show(getActivity(), "", getText(R.string.load_goods), true, false);

        // Asks the store for details of every SKU the server sent.
        final ArrayList<String> moreSkus = new ArrayList<String>(products.keySet());

        try {
            if (billingHelper != null) {
                billingHelper.queryInventoryAsync(true, moreSkus, new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        LogHelper.d(TAG, "Loading products from market finished.");

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (result.isFailure()) {
                            showError("Problem with loading products from market: " + result);
                        } else {
                            skuDetailsList.clear();

                            // Walks the products in price order, so the rows follow price. Only
                            // subscription products the store returned details for are kept. For
                            // example, with A (subscription, has details), B (not a subscription)
                            // and C (subscription, no details), only A is shown.
                            final Collection<Product> products = MarketUtils.sortProductsByPrice(MarketPurchaseFragment.this.products.values());

                            for (Product product : products) {
                                if (product.subscription && inv.hasDetails(product.sku)) {
                                    skuDetailsList.add(inv.getSkuDetails(product.sku));
                                }
                            }

                            adapter.notifyDataSetChanged();

                            // Rebuilt from owned "subs" SKUs, so each owned subscription is posted
                            // to the server again, one at a time.
                            purchases.clear();

                            final List<String> existingSuscriptions = inv.getAllOwnedSkus("subs");
                            for (String sku : existingSuscriptions) {
                                purchases.put(sku, inv.getPurchase(sku));
                            }

                            sendFirstPendingPurchase();
                        }
                    }
                });
            }
        } catch (IllegalStateException e) {
            showErrorDialog();
        }
    }

    /**
     * Отправить первую неподтверждённую покупку на сервер
     */
    private void sendFirstPendingPurchase() {
        // The map is a HashMap, so "first" is whatever its iteration yields, not purchase order.
        if (purchases.isEmpty()) {
            return;
        }

        final Purchase purchase = purchases.values().iterator().next();
        sendPurchaseToServer(purchase);
    }

    /**
     * Отправить покупку на сервер
     */
    private void sendPurchaseToServer(Purchase purchase) {
        try {
            // Body shape: {"product": {"type": ..., "bundle": original purchase JSON, "signature":
            // ...}}.
            final JSONObject product = new JSONObject();

            product.put("type", "google_play_subscriptions");
            product.put("bundle", purchase.getOriginalJson());
            product.put("signature", purchase.getSignature());

            final Bundle postParam = new Bundle();
            final JSONObject json = new JSONObject();
            json.put("product", product);

            String productJsonString = json.toString();

            LogHelper.d(TAG, "purchase: " + productJsonString);

            postParam.putString("jsonString", productJsonString);
            startDataService(null, postParam, purchaseAction);
        } catch (JSONException e) {
            // On a JSON error nothing is posted, and the purchase stays in purchases.
            LogHelper.e(TAG, "", e);
        }
    }

    private void showError(String message) {
        // Always logged; the dialog appears only while attached and for non-VIP users.
        LogHelper.d(TAG, "**** Mamba Error: " + message);
        if (isAdded() && !isVipUser()) {
            DialogsManager.showAlertDialog(getMambaActivity(), "Error: " + message);
        }
    }

    /**
     * VIP пользователю - не надо показывать
     */
    private boolean isVipUser() {
        GetVipFragment parentVipFragment = getParentVipFragment();
        // False when there is no parent, so the fragment then loads as for a non-VIP user.
        return parentVipFragment != null && parentVipFragment.getVipStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult received");
        super.onActivityResult(requestCode, resultCode, data);
    }

}
