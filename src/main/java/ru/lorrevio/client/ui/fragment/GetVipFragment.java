/*
 * Loads the user's VIP status through startDataService and, depending on the reply, shows either
 * the days left or the payment choices, made of a child purchase fragment and a PayByLayout. The
 * cached GetVipResponse is shared by the view methods and kept in the instance state, so onResume
 * can redraw without a new request. Payment by account posts the chosen key. On success it marks
 * the user as VIP in the settings and shows the reply message in a dialog, then either finishes
 * the host activity or reloads the status, as chosen by the newInstance flag. SMS payment opens a
 * separate activity.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;
import butterknife.Optional;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.model.payment.PayByAccount;
import ru.lorrevio.client.model.payment.PayBySMS;
import ru.lorrevio.client.model.response.GetVipResponse;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.activity.PayBySMSActivity;
import ru.lorrevio.client.ui.widget.holo.TextViewHolo;
import ru.lorrevio.client.ui.widget.pay.PayByLayout;
import ru.lorrevio.client.util.SettingsManager;

/**
 * Receives PayByLayout's clicks for both payment kinds once showPaymentOptions registers this
 * fragment as the listener.
 */
public class GetVipFragment extends MambaFragment implements PayByLayout.PayByClickListener {

    public static final String TAG = GetVipFragment.class.getSimpleName();

    @InjectView(R.id.pay_by_layout)
    PayByLayout payByLayout;
    @InjectView(R.id.tv_already_vip)
    TextViewHolo alreadyVipText;
    @InjectView(R.id.ll_get_vip)
    View getVipLayout;
    @InjectView(R.id.empty_layout)
    View emptyLayout;

    /**
     * The only view field that may be null, so each use checks it first.
     */
    @InjectView(R.id.fl_fragment_subscriptions_container)
    @Optional
    View subscriptionsContainer;

    /**
     * Null until the first get reply or a restored state; showVipStatus and its helpers read it
     * without a null check.
     */
    private GetVipResponse getVipResponse;

    /**
     * The flag decides what follows a successful payment: true finishes the host activity, false
     * reloads the status in place.
     */
    public static Fragment newInstance(boolean isInActivity) {
        Bundle args = new Bundle();
        args.putBoolean("args_in_activity", isInActivity);

        GetVipFragment fragment = new GetVipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /*
    * LIFECYCLE
    * -----------------------------
    */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Restored in onCreate, before the view exists, so onResume already finds it.
        if (savedInstanceState != null) {
            getVipResponse = savedInstanceState.getParcelable("getVipResponse");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return wrapInLayoutSwitcher(inflater.inflate(R.layout.fragment_get_vip, container, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A cached or restored response is redrawn; only a missing one triggers a request.
        if (getVipResponse != null) {
            showVipStatus();
        } else {
            loadVipStatus();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("getVipResponse", getVipResponse);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Both actions must be registered for onResponseReceive to see the status and the payment
        // replies.
        IntentFilter filter = new IntentFilter("api.method.getvip.get.action");
        filter.addAction("api.method.getvip.post.action");
        return filter;
    }

    @Override
    protected void onRefreshPressed() {
        loadVipStatus();
    }

    @Override
    public void onResponseReceive(Intent intent) {
        String action = intent.getAction();
        // The reply is matched by the intent's action, and its payload is the extra stored under
        // that same action key.
        if (action.equals("api.method.getvip.get.action")) {
            getVipResponse = intent.getParcelableExtra("api.method.getvip.get.action");
            showVipStatus();

        } else if (action.equals("api.method.getvip.post.action")) {
            String message = intent.getStringExtra("api.method.getvip.post.action");
            // The post reply carries only a message text, shown in the success dialog.
            onPaymentSuccess(message);
        }
    }

    /*
    * VIEWS
    * -----------------------------
    */

    private void showVipStatus() {
        // isVip alone picks between the days-left view and the payment choices.
        if (getVipResponse.isVip) {
            showAlreadyVip();

        } else {
            showPaymentOptions();
        }
    }

    private void showAlreadyVip() {
        // When VIP, every payment view is hidden and only the empty layout with the days-left text
        // stays visible.
        if (subscriptionsContainer != null) {
            subscriptionsContainer.setVisibility(View.GONE);
        }
        payByLayout.setVisibility(View.GONE);
        getVipLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        // For example, vipDaysLeft 5 fills the days_left format with 5.
        alreadyVipText.setText(getString(R.string.days_left, getVipResponse.vipDaysLeft));
    }

    private void showPaymentOptions() {
        payByLayout.setVisibility(View.VISIBLE);

        // Looking the child up by tag first keeps repeated calls, such as one per resume or
        // refresh, from adding a second purchase fragment.
        Fragment subscriptionsFragment = getChildFragmentManager().findFragmentByTag(MarketPurchaseFragment.TAG);
        if (subscriptionsFragment == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_fragment_subscriptions_container, MarketPurchaseFragment.newInstance(), MarketPurchaseFragment.TAG)
                    .commit();
        }
        if (subscriptionsContainer != null) {
            subscriptionsContainer.setVisibility(View.VISIBLE);
        }

        getVipLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        // Run on every call, so a new response replaces the options shown; the click listener is
        // set right after.
        payByLayout.init(getVipResponse.payType, getVipResponse.options);
        payByLayout.setPayByClickListener(this);
    }

    /**
     * Every progress hide also switches to the normal view, ending the loading view set by
     * loadVipStatus or startPayment.
     */
    @Override
    public void hideProgress() {
        super.hideProgress();
        showNormalView();
    }

    @Override
    public void onPayBySMSClicked(PayBySMS payBySMS) {
        // Выбор способа оплаты через смс
        Intent payBySmsIntent = new Intent(getActivity(), PayBySMSActivity.class);
        payBySmsIntent.putExtra("EXTRA_PAY_BY_SMS", payBySMS);
        // Same SMS screen as in GetUpFragment, but with an orange button background.
        payBySmsIntent.putExtra("EXTRA_BUTTON_BG_RES_ID", R.drawable.btn_orange_selector);
        startActivity(payBySmsIntent);
    }

    @Override
    public void onPayByAccountClicked(String key, PayByAccount payByAccount) {
        // Only the key is sent; the PayByAccount data is not used here.
        startPayment(key);
    }

    /*
   * API
   * ------------------------------
   */

    public void loadVipStatus() {
        // Shows both the loading view and the progress animation; the reply comes back through
        // onResponseReceive.
        showLoadingView();
        startProgressActionAnimation();
        startDataService(null, null, "api.method.getvip.get.action");
    }

    private void startPayment(String key) {
        showLoadingView();
        startProgressActionAnimation();

        Bundle postParams = new Bundle();
        // The key chosen in PayByLayout is sent as the value of the pay parameter.
        postParams.putString("pay", key);
        startDataService(null, postParams, "api.method.getvip.post.action");
    }

    private void onPaymentSuccess(String message) {
        // The VIP flag is stored before the dialog appears, so it holds even if the dialog is
        // never closed.
        SettingsManager settings = MambaApplication.getSettings();
        settings.setUserIsVIP(true);
        settings.commitUpdates();

        // The result is set at once, so the caller sees RESULT_OK even when the activity is left
        // some other way.
        getActivity().setResult(Activity.RESULT_OK);

        DialogsManager.showAlertDialog(getMambaActivity(), message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hosted in its own activity, the fragment finishes it; embedded elsewhere, it
                // reloads, which now shows the days left.
                if (isInActivity()) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();

                } else {
                    loadVipStatus();
                }
            }
        });
    }

    private boolean isInActivity() {
        // A missing flag counts as true.
        return getArguments().getBoolean("args_in_activity", true);
    }

    /**
     * False both before any response has arrived and when the response says the user is not VIP.
     */
    public boolean getVipStatus() {
        return getVipResponse != null && getVipResponse.isVip;
    }
}
