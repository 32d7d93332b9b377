/*
 * Runs the screen for buying coins with in-app billing and keeps the user's balance in sync with
 * the server. When it resumes with no products, it requests the product list from the server, then
 * rebuilds the IabHelper and queries the market for details of those SKUs. A list tap asks the
 * server for a payload, then starts the market purchase flow with the returned token, and posts
 * the resulting purchase back to the server. Only after the server's purchase response does it
 * consume the purchase. Owned but unconsumed purchases are then replayed one at a time through the
 * same send-and-consume loop.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.purchase.IabHelper;
import com.android.vending.purchase.IabResult;
import com.android.vending.purchase.Inventory;
import com.android.vending.purchase.Purchase;
import com.android.vending.purchase.SkuDetails;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Product;
import ru.lorrevio.client.model.response.ProductPayloadResponse;
import ru.lorrevio.client.model.response.ProductResponse;
import ru.lorrevio.client.model.response.PurchaseResponse;
import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.adapter.BuyCoinsAdapter;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUtils;
import ru.lorrevio.client.util.MarketUtils;

public class BuyCoinsFragment extends MambaFragment
        implements AdapterView.OnItemClickListener {

    public static Fragment newInstance() {
        return new BuyCoinsFragment();
    }

    /**
     * Server products keyed by SKU, filled from the product response or from the saved state
     * bundle; its key set is the SKU list sent to the market query.
     */
    private final HashMap<String, Product> products = new HashMap<>();

    /**
     * Market details for the products the market knows, in display order; these are the list rows,
     * rebuilt in the inventory callback.
     */
    private final List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Market purchases waiting for the server to register them, keyed by SKU; an entry is removed
     * only after its consume succeeds.
     */
    private final HashMap<String, Purchase> purchases = new HashMap<>();

    private BuyCoinsAdapter adapter;

    private NumberFormat numberFormat;
    private TextView balanceView;
    private ProgressDialog progressDialog;
    /**
     * Null before setupBilling and after onDestroyView; every asynchronous path checks it before
     * use.
     */
    private IabHelper billingHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        numberFormat = NumberFormat.getInstance();
        // With at most two fraction digits, a balance of 3.14159 shows as 3.14 and 10.0 shows as
        // 10, with locale-specific separators.
        numberFormat.setMaximumFractionDigits(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return wrapInLayoutSwitcher(inflater.inflate(R.layout.fragment_buy_coins, container, false));
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before clearProducts below, since clearProducts notifies the adapter created in
        // setupListView and needs balanceView set.
        setupListView(view);

        if (savedInstanceState != null) {
            Bundle productsBundle = savedInstanceState.getBundle("productsBundle");
            clearProducts();
            if (productsBundle != null) {
                try {
                    // If the conversion throws, the error is only logged and products stays empty,
                    // so onResume falls back to a server request.
                    final Map<String, Product> map = MambaUtils.convertBundleToMap(productsBundle);
                    products.putAll(map);
                } catch (Exception e) {
                    LogHelper.e(TAG, "onViewCreated", e);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Products restored from saved state skip the server round trip and go straight to a new
        // market inventory query.
        if (products.isEmpty()) {
            requestProducts();
        } else {
            setupBilling();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle productsBundle = MambaUtils.convertMapToBundle(products);
        outState.putBundle("productsBundle", productsBundle);
    }

    @Override
    public void onDestroyView() {

        // Nulling the helper makes onActivityResult, launchPurchaseFlow and consumePurchase skip
        // work that arrives after the view is gone.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the helper, which matches it against the request code
        // used in launchPurchaseFlow.
        if (billingHelper == null || !isAdded()) {
            return;
        }

        try {
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        } catch (IllegalStateException e) {
            DialogsManager.showAlertDialog(getMambaActivity(),
                    R.string.error_title, R.string.error_occured_try_again);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Header and footer were added as non-selectable, so positions reaching here map to
        // SkuDetails rows through the ListView's own lookup.
        final SkuDetails skuDetails = (SkuDetails) parent.getItemAtPosition(position);
        requestProductPayload(skuDetails);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // The three actions match the extras that onResponseReceive tests, one per server request
        // this screen makes.
        IntentFilter intentFilter = new IntentFilter("api.method.getProduct.get.action");
        intentFilter.addAction("api.method.getProductPayload.postJson.action");
        intentFilter.addAction("api.method.purchase.postJson.action");
        return intentFilter;
    }

    @Override
    public void onResponseReceive(Intent intent) {

        if (intent.hasExtra("api.method.getProduct.get.action")) {
            ProductResponse response = intent.getParcelableExtra(
                    "api.method.getProduct.get.action");

            saveBalance(response.profile.accountBalance);
            showBalance(response.profile.accountBalance);

            // A fresh product list fully replaces the old one, and setupBilling then rebuilds the
            // helper and requeries the market for the new SKUs.
            clearProducts();
            for (Product product : response.products) {
                products.put(product.sku, product);
            }

            setupBilling();

        } else if (intent.hasExtra("api.method.getProductPayload.postJson.action")) {

            // Closes the dialog opened by requestProductPayload before the market purchase screen
            // starts.
            getMambaActivity().dismissProgressDialog();

            ProductPayloadResponse response = intent.getParcelableExtra(
                    "api.method.getProductPayload.postJson.action");
            Product product = response.product;

            launchPurchaseFlow(product);

        } else if (intent.hasExtra("api.method.purchase.postJson.action")) {

            PurchaseResponse response = intent.getParcelableExtra(
                    "api.method.purchase.postJson.action");
            final Product product = response.product;
            // The profile can be absent in a purchase response, in which case the shown and saved
            // balance stay as they were.
            if (response.profile != null) {
                saveBalance(response.profile.accountBalance);
                showBalance(response.profile.accountBalance);
            }

            if(product != null){
                if(!TextUtils.isEmpty(product.error)){
                    DialogsManager.showConfirmDialog(getMambaActivity(),
                            R.string.error_title,
                            product.error,
                            android.R.string.copy,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MambaUtils.copyToClipboard(getActivity(), product.error);
                                }
                            });
                }

                // The server has registered the purchase, so it can be consumed on the market
                if (!purchases.isEmpty() && purchases.containsKey(product.sku)) {
                    Purchase purchase = purchases.get(product.sku);
                    consumePurchase(purchase);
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

    private void setupListView(View view) {
        final ListView listView = (ListView) view.findViewById(R.id.lv_products);
        final View headerView = LayoutInflater.from(getActivity()).
                inflate(R.layout.view_buy_coins_header, listView, false);
        // Passing false keeps the header from being clickable, so onItemClick only sees product
        // rows.
        listView.addHeaderView(headerView, null, false);
        final View footerView = new View(getActivity());
        footerView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.buy_coins_items_top_margin));
        listView.addFooterView(footerView, null, false);
        balanceView = (TextView) headerView.findViewById(R.id.tv_balance);
        // Shows the last saved balance at once, before the server's product response brings a
        // current value.
        showBalance(MambaApplication.getSettings().getUserBalance());
        listView.setOnItemClickListener(this);
        // The adapter gets the same list and map that later code changes; each change is followed
        // by notifyDataSetChanged.
        adapter = new BuyCoinsAdapter(getActivity(), skuDetailsList, products);
        listView.setAdapter(adapter);
    }

    private void showBalance(float balance) {
        balanceView.setText(numberFormat.format(balance));
    }

    private void saveBalance(float balance) {
        MambaApplication.getSettings().setUserBalance(balance);
        // commitUpdates persists the balance, so the next setupListView starts from it.
        MambaApplication.getSettings().commitUpdates();
    }

    private void clearProducts() {
        products.clear();
        skuDetailsList.clear();
        // The adapter must already exist, which is why onViewCreated sets up the list before
        // restoring products.
        adapter.notifyDataSetChanged();
    }

    private void requestProducts() {
        startProgressActionAnimation();

        Bundle getParam = new Bundle();
        // The product request is tagged for Google Play and answered on the getProduct action
        // handled in onResponseReceive.
        getParam.putString("tag", "google_play");
        startDataService(getParam, null, "api.method.getProduct.get.action");
    }

    private void setupBilling() {

        // Disposing the previous helper first keeps repeated resumes or product responses from
        // leaving more than one helper alive.
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        LogHelper.d(TAG, "Creating IAB helper.");
        billingHelper = new IabHelper(getActivity());

        LogHelper.d(TAG, "Starting setup.");
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                LogHelper.d(TAG, "Setup finished.");

                // The setup callback can arrive after the fragment is detached, in which case no
                // dialog is shown and no query starts.
                if (isDetached()) {
                    return;
                }

                if (result.isFailure()) {
                    String message = "Problem setting up in-app billing: " + result;
                    // The dialog's button opens the profile screen only while the fragment is
                    // still attached.
                    DialogsManager.showMarketErrorDialog(getMambaActivity(), message,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(!isAdded()){
                                        return;
                                    }

                                    getMambaActivity().openProfileActivity();
                                }
                            });
                    return;
                }

                LogHelper.d(TAG, "Setup successful. Querying inventory.");
                queryInventory();
            }
        });
    }

    private void queryInventory() {

        // An empty product map or a detached fragment ends here with a no-goods alert, and no
        // query is started.
        if (products.isEmpty() || !isAdded()) {
            DialogsManager.showAlertDialog(getMambaActivity(), R.string.no_goods);
            return;
        }

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        // Any earlier dialog is dismissed just above, so only one non-cancelable loading dialog is
        // shown at a time.
        progressDialog = ProgressDialog.show(getActivity(), "", getText(R.string.load_goods), true, false);

        final ArrayList<String> moreSkus = new ArrayList<>(products.keySet());

        try {
            if (billingHelper != null) {
                billingHelper.queryInventoryAsync(true, moreSkus, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        LogHelper.d(TAG, "Loading products from market finished.");

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (result.isFailure()) {
                            showMarketError("Problem with loading products from market: " + result);
                            return;
                        }

                        skuDetailsList.clear();
                        // The local name shadows the field, hence the qualified reference; the
                        // sorted order becomes the row order.
                        final Collection<Product> products = MarketUtils.sortProductsByPrice(BuyCoinsFragment.this.products.values());
                        for (Product product : products) {
                            // SKUs the market has no details for are left out: with server SKUs A,
                            // B and C and market details for A and C, the list holds A and C.
                            if (inv.hasDetails(product.sku)) {
                                skuDetailsList.add(inv.getSkuDetails(product.sku));
                            }
                        }

                        adapter.notifyDataSetChanged();

                        // Owned but not yet consumed purchases are sent to the server again
                        purchases.clear();
                        // Only in-app owned SKUs are collected; each is replayed to the server
                        // starting with sendFirstPurchase.
                        final List<String> allOwnedSkusInApp = inv.getAllOwnedSkus("inapp");
                        for (String sku : allOwnedSkusInApp) {
                            purchases.put(sku, inv.getPurchase(sku));
                        }
                        sendFirstPurchase();
                    }
                });
            }
        } catch (IllegalStateException e) {
            if (isAdded()) {
                DialogsManager.showAlertDialog(getMambaActivity(),
                        R.string.error_title, R.string.error_occured_try_again);
            }
        }
    }

    private void sendFirstPurchase() {
        if (!purchases.isEmpty()) {
            // Takes whichever entry the HashMap yields first; the next one is sent only after this
            // one is consumed and removed.
            Purchase purchase = purchases.values().iterator().next();
            sendPurchase(purchase);
        }
    }

    private void requestProductPayload(SkuDetails skuDetails) {

        if (isAdded()) {
            // onResponseReceive and onBlockingExceptionReceive both call dismissProgressDialog
            // once this request ends.
            getMambaActivity().showDialog(0);
        }

        Product product = products.get(skuDetails.getSku());
        // The product must be in products, which holds because the rows are built only from SKUs
        // present in that map.
        String json = product.generateJson();

        Bundle postParam = new Bundle();
        postParam.putString("jsonString", json);
        startDataService(null, postParam, "api.method.getProductPayload.postJson.action");
    }


    @Override
    public void onBlockingExceptionReceive(AbstractMambaAPIException e) {
        super.onBlockingExceptionReceive(e);

        if (isAdded()) {
            getMambaActivity().dismissProgressDialog();
        }
    }

    private void launchPurchaseFlow(final Product product) {

        try {
            if (billingHelper != null) {
                // The server-issued token goes in as the last argument, and 1013 is the request
                // code whose result onActivityResult forwards to the helper.
                billingHelper.launchPurchaseFlow(getActivity(),
                        product.sku, 1013,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                LogHelper.d(TAG, "Purchase flow on market finished.");

                                // A response code of -1005 ends the callback silently, with no
                                // error dialog.
                                if (result.getResponse() == -1005) {
                                    return;
                                }

                                if (result.isFailure()) {
                                    showMarketError("Problem with buying product on market: " + result);
                                    return;
                                }

                                // Recording the purchase by SKU lets the server's purchase
                                // response find and consume it.
                                purchases.put(purchase.getSku(), purchase);
                                sendPurchase(purchase);
                            }
                        }, product.token);
            }
        } catch (IllegalStateException e) {
            if (isAdded()) {
                DialogsManager.showAlertDialog(getMambaActivity(),
                        R.string.error_title, R.string.error_occured_try_again);
            }
        }
    }

    private void sendPurchase(Purchase purchase) {

        try {

            // The request body has the shape {"product":{"type":"google_play","bundle":<original
            // JSON>,"signature":<signature>}}.
            JSONObject product = new JSONObject();
            product.put("type", "google_play");
            product.put("bundle", purchase.getOriginalJson());
            product.put("signature", purchase.getSignature());

            Bundle postParam = new Bundle();

            JSONObject json = new JSONObject();
            json.put("product", product);
            String productJsonString = json.toString();
            LogHelper.d(TAG, "purchase: " + productJsonString);

            postParam.putString("jsonString", productJsonString);
            startDataService(null, postParam, "api.method.purchase.postJson.action");
        } catch (JSONException e) {
            // On a JSON error nothing is sent, so the purchase stays in purchases until the next
            // inventory query replays it.
            LogHelper.e(TAG, "Error post json parameters", e);
        }
    }

    private void consumePurchase(Purchase purchase) {
        if (billingHelper != null) {
            try {
                billingHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        LogHelper.d(TAG, "Consume purchase on market finished.");

                        // As in the purchase flow, -1005 ends quietly; any other failure shows an
                        // error and stops the replay loop.
                        if (result.getResponse() == -1005) {
                            return;
                        }

                        if (result.isFailure()) {
                            showMarketError("Problem with consume purchase on market: " + result);
                            return;
                        }

                        // Removing before sendFirstPurchase moves the loop on to the next owned
                        // purchase, and it ends when the map is empty.
                        purchases.remove(purchase.getSku());
                        sendFirstPurchase();
                    }
                });
            } catch (IllegalStateException e) {
                if (isAdded()) {
                    DialogsManager.showAlertDialog(getMambaActivity(),
                            R.string.error_title, R.string.error_occured_try_again);
                }
            }
        }
    }

    private void showMarketError(String message) {
        // The message is always logged, but the alert appears only while the fragment is attached.
        LogHelper.d(TAG, "**** Mamba Error: " + message);

        if (isAdded()) {
            DialogsManager.showAlertDialog(getMambaActivity(), "Error: " + message);
        }
    }
}
