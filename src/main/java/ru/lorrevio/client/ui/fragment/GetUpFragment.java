/*
 * Fetches the get-up state through startDataService, receives it as a broadcast matching
 * getIntentFilter, and draws one of two lazily inflated stubs from it: the active layout when the
 * response's place is above zero, the passive one otherwise. The single cached GetUpResponse
 * drives every view method and the click handler. It is saved in the instance state, so a restored
 * fragment redraws in onResume without a new request. The button starts either an account payment,
 * whose post reply ends the flow with a toast and RESULT_OK, or the SMS payment screen; refresh
 * and retry both repeat the get request.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.payment.PayBySMS;
import ru.lorrevio.client.model.payment.PaymentOptions;
import ru.lorrevio.client.model.response.GetUpResponse;
import ru.lorrevio.client.ui.activity.GetUpActivity;
import ru.lorrevio.client.ui.activity.PayBySMSActivity;

/**
 * Listens for clicks on the get-up button only; showActiveLayout attaches the listener, and only
 * when the response has no place hint.
 */
public class GetUpFragment extends MambaFragment implements View.OnClickListener {

    /**
     * Each inflated view replaces its stub on first use and is kept, so later redraws only toggle
     * visibility; each stays null until its mode is first shown.
     */
    private View activeView;
    private View passiveView;
    /**
     * Looked up in onViewCreated; a ViewStub can be inflated only once, which is why the inflated
     * views are cached above.
     */
    private ViewStub activeStub;
    private ViewStub passiveStub;

    /**
     * Null until the first get reply or a restored state; the show methods and onClick read it
     * without a null check, so they rely on it having been set.
     */
    private GetUpResponse getUpResponse;

    public static Fragment newInstance() {
        return new GetUpFragment();
    }

    /*
   * LIFECYCLE
   * --------------------------------
   */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return wrapInLayoutSwitcher(inflater.inflate(R.layout.fragment_get_up, container, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activeStub = (ViewStub) view.findViewById(R.id.stub_get_up_active);
        passiveStub = (ViewStub) view.findViewById(R.id.stub_get_up_passive);

        // The fragment starts in the loading state; showPlace switches to the normal view once a
        // response is available.
        showLoadingView();

        // Restoring the response here lets onResume redraw from it instead of requesting again.
        if (savedInstanceState != null) {
            getUpResponse = savedInstanceState.getParcelable("getUpResponse");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no response yet, requestGetUp shows loading and starts the get request.
        if (getUpResponse == null) {
            requestGetUp();
        } else {
            // A restored or earlier response is redrawn, so coming back to the fragment sends no
            // new request.
            showPlace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved even when null; getParcelable then returns null and onResume requests again.
        outState.putParcelable("getUpResponse", getUpResponse);
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // The reply kind is told apart by which extra the intent carries, keyed by the same action
        // strings registered in getIntentFilter.
        if (intent.hasExtra("api.method.getup.get.action")) {
            getUpResponse = intent.getParcelableExtra("api.method.getup.get.action");
            showPlace();

        } else if (intent.hasExtra("api.method.getup.post.action")) {
            // The post reply carries only a message text, which is shown before the flow ends.
            String message = intent.getStringExtra("api.method.getup.post.action");
            finishWithMessage(message);
        }
    }

    /*
     * VIEWS
     * -------------------------------
     */

    /**
     * Настраиваем режим отображения
     */
    private void showPlace() {
        // A place above zero means the user is already in the search at that position; zero or
        // less shows the passive layout with the hint explaining why.
        if (getUpResponse.place > 0) {
            showActiveLayout();

        } else {
            // Hiding the other layout matters when the mode changes between responses, e.g. after
            // a refresh, since both may have been inflated.
            if (activeView != null) {
                activeView.setVisibility(View.GONE);
            }

            if (null == passiveView) {
                passiveView = passiveStub.inflate();
            }
            passiveView.setVisibility(View.VISIBLE);

            TextView reasonSearchText = (TextView) passiveView.findViewById(R.id.tv_search_participate_reason);
            // In this mode placeHint is the only content set, and no button listener is attached.
            reasonSearchText.setText(getUpResponse.placeHint);
        }

        // Both branches end here, leaving the loading state.
        showNormalView();
    }

    /**
     * Если пользователь уже в поиске, то представление несколько отличается
     */
    private void showActiveLayout() {
        if (passiveView != null) {
            passiveView.setVisibility(View.GONE);
        }

        if (null == activeView) {
            activeView = activeStub.inflate();
        }
        activeView.setVisibility(View.VISIBLE);

        TextView placeText = (TextView) activeView.findViewById(R.id.tv_place_text);
        // For example, place 3 fills the get_up_place_text format with 3.
        placeText.setText(getString(R.string.get_up_place_text, getUpResponse.place));
        TextView coinsText = (TextView) activeView.findViewById(R.id.tv_coins);

        PaymentOptions options = getUpResponse.options;
        // The price line is filled only for account payment; with SMS-only options the coin count
        // is hidden and the price title keeps its layout text.
        boolean isPaidVisible = options.payByAccount != null;
        if (isPaidVisible) {
            TextView priceTitle = (TextView) activeView.findViewById(R.id.tv_price_text);
            // The title is the anketa title followed by a spaced dash, with the cost shown in the
            // separate coins view.
            String title = getString(R.string.get_up_anketa_title) + " " + getString(R.string.dash) + " ";
            priceTitle.setText(title);
            coinsText.setText(String.valueOf(options.payByAccount.cost));
            coinsText.setVisibility(View.VISIBLE);
        } else {
            coinsText.setVisibility(View.GONE);
        }

        String getUpString = getUpResponse.placeHint;
        View getUpBtn = activeView.findViewById(R.id.btn_get_up);

        // A non-empty hint replaces the button: the hint is shown and the button hidden, so no
        // click can start a payment. A null or empty hint leaves the button with this fragment as
        // its listener.
        if (!TextUtils.isEmpty(getUpString)) {
            TextView reasonSearchText = (TextView) activeView.findViewById(R.id.tv_search_participate_reason);
            reasonSearchText.setText(getUpString);

            getUpBtn.setVisibility(View.GONE);

        } else {
            getUpBtn.setOnClickListener(this);
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Both actions must be registered here for onResponseReceive to see the get and the post
        // replies.
        IntentFilter filter = new IntentFilter("api.method.getup.get.action");
        filter.addAction("api.method.getup.post.action");
        return filter;
    }

    /*
     * EVENTS
     * ---------------------------------
     */

    @Override
    public void onClick(View v) {
        // Account payment wins when both options are present; with neither, the click does
        // nothing.
        PaymentOptions options = getUpResponse.options;
        if (options.payByAccount != null) {
            payByAccount();

        } else if (options.payBySMS != null) {
            startPayBySms(options.payBySMS);
        }
    }

    /**
     * Refresh and retry both reload from scratch, which shows the loading view again.
     */
    @Override
    public void onRefreshPressed() {
        requestGetUp();
    }

    @Override
    public void onRetry() {
        requestGetUp();
    }

    /**
     * Запуск активити оплаты по номеру телефона
     *
     * @param payBySMS данные для оплаты
     */
    private void startPayBySms(final PayBySMS payBySMS) {
        // Выбор способа оплаты через смс
        Intent payBySmsIntent = new Intent(getActivity(), PayBySMSActivity.class);
        // The SMS screen gets the payment data and a green button background resource;
        // GetVipFragment passes an orange one to the same activity.
        payBySmsIntent.putExtra("EXTRA_PAY_BY_SMS", payBySMS);
        payBySmsIntent.putExtra("EXTRA_BUTTON_BG_RES_ID", R.drawable.btn_green_selector);
        startActivity(payBySmsIntent);
    }

    /*
     * API
     * -----------------------------------------
     */

    /**
     * Запрос информации о серисе "поднять анкету"
     */
    private void requestGetUp() {
        showLoadingView();
        // No GET or POST parameters are sent; the reply comes back through onResponseReceive under
        // this action.
        startDataService(null, null, "api.method.getup.get.action");
    }

    /**
     * Метод вызывает платный сервис
     */
    private void payByAccount() {
        // Unlike the get request, the loading view is not shown; only the progress action
        // animation runs while the post is pending.
        startProgressActionAnimation();
        Bundle postParams = new Bundle();
        // The only post parameter is pay set to the string "true".
        postParams.putString("pay", "true");
        startDataService(null, postParams, "api.method.getup.post.action");
    }

    /*
     * SUPPORT
     * ------------------------------------------
     */

    /**
     * Завершение
     *
     * @param message текст сообщения
     */
    private void finishWithMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

        // The result and finish apply only when the host is GetUpActivity; in any other host the
        // toast is shown and the fragment stays.
        if (getActivity() instanceof GetUpActivity) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
