/*
 * Builds a vertical list of purchase rows from PaymentOptions, chosen by the PayType given to
 * init, and routes row clicks to a PayByClickListener. init checks its arguments, stores them and
 * calls updateContent. That method clears the layout and adds one SMS row, or one row per account
 * PayInfo with dividers between them, or an unsupported-method message. Each row uses this layout
 * as its click listener, and onClick picks the callback from the stored payType, so rows and
 * clicks exist only after init.
 */
package ru.lorrevio.client.ui.widget.pay;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.payment.PayByAccount;
import ru.lorrevio.client.model.payment.PayBySMS;
import ru.lorrevio.client.model.payment.PayInfo;
import ru.lorrevio.client.model.payment.PayType;
import ru.lorrevio.client.model.payment.PaymentOptions;
import ru.lorrevio.client.ui.widget.holo.TextViewHolo;

public class PayByLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Divider thickness in pixels; it and the color below are read once by configure, which every
     * constructor calls.
     */
    private int dividerHeight;
    private int dividerColor;
    private PayType payType;
    private PaymentOptions paymentOptions;
    private PayByClickListener clickListener;

    public PayByLayout(Context context) {
        super(context);
        configure();
    }

    public PayByLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PayByLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    private void configure() {
        setOrientation(LinearLayout.VERTICAL);
        final Resources r = getResources();
        dividerHeight = r.getDimensionPixelSize(R.dimen.get_vip_divider_height);
        dividerColor = r.getColor(R.color.GetVipDividerColor);
    }

    /**
     * Both arguments are required. Calling init again replaces the stored type and options and
     * rebuilds all rows.
     */
    public void init(PayType payType, final PaymentOptions options) {
        if (options == null) {
            throw new IllegalArgumentException("Parameter options can't be null");
        }
        if (payType == null) {
            throw new IllegalArgumentException("Parameter payType can't be null");
        }
        this.payType = payType;
        this.paymentOptions = options;
        updateContent();
    }

    public void setPayByClickListener(PayByClickListener payByClickListener) {
        this.clickListener = payByClickListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (clickListener != null) {
            switch (payType) {
                case PAY_BY_SMS:
                    clickListener.onPayBySMSClicked(paymentOptions.payBySMS);
                    break;
                case PAY_BY_ACCOUNT:
                    // Account rows carry PayInfo.days as their tag, so a row whose days is 30
                    // reports the purpose string "30". The SMS row's tag is null, but that branch
                    // never reads it.
                    clickListener.onPayByAccountClicked(v.getTag().toString(), paymentOptions.payByAccount);
                    break;
            }
        }
    }

    private void updateContent() {
        // Clearing first keeps a repeated init from stacking a second set of rows.
        removeAllViews();
        switch (payType) {
            case PAY_BY_SMS:
                addPayBySmsButton();
                break;
            case PAY_BY_ACCOUNT:
                addPayByAccountButtons();
                break;
            case NONE:
                addNoneMessage();
                break;
        }
    }

    private void addNoneMessage() {
        final TextViewHolo tvNone = new TextViewHolo(getContext());
        tvNone.setText(R.string.unsupported_payment_method);
        tvNone.setTextColor(getResources().getColor(R.color.HoloBlack));
        tvNone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        tvNone.setGravity(Gravity.CENTER);
        // MATCH_PARENT in both directions lets the centered message fill the whole layout.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tvNone.setLayoutParams(params);
        addView(tvNone);
    }

    private void addPayBySmsButton() throws NullPointerException {
        // The null checks in init don't cover this: a PAY_BY_SMS type with no payBySMS fails here
        // with NullPointerException.
        if (paymentOptions.payBySMS == null) throw new NullPointerException("Given payBySMS can not be null");
        String btnText = getResources().getString(R.string.buy_vip_button_sms, paymentOptions.payBySMS.days);
        addView(PayByLayout.this.createBuyItem(btnText, null, null, null));
    }

    private void addPayByAccountButtons() {
        if (paymentOptions.payByAccount == null) throw new NullPointerException("Given payByAccount can not be null");
        // An empty payInfoList adds nothing and leaves the layout empty. Dividers go only between
        // rows: three entries give row, divider, row, divider, row, five children in all.
        if (!paymentOptions.payByAccount.payInfoList.isEmpty()) {
            int size = paymentOptions.payByAccount.payInfoList.size();
            int lastPosition = size - 1;
            for (int i = 0; i < size; i++) {
                final PayInfo payInfo = paymentOptions.payByAccount.payInfoList.get(i);
                String btnText = getContext().getString(R.string.buy_vip_button, payInfo.days);
                View row = PayByLayout.this.createBuyItem(btnText, String.valueOf(payInfo.coins), payInfo.days, payInfo.description);
                addView(row);
                if (i < lastPosition) {
                    addDivider();
                }
            }
        }
    }

    /**
     * Inflates one row with this layout as the parent but not attached, so the row gets
     * LinearLayout params and the caller adds it. A null or empty desc or coins hides that text
     * view; the SMS row passes null for both, so only its button text shows.
     */
    private View createBuyItem(CharSequence buyText, String coins, Object tag, String desc) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_buy_vip, this, false);
        view.setOnClickListener(this);
        view.setTag(tag);

        TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        if (TextUtils.isEmpty(desc)) tvDesc.setVisibility(View.GONE);
        else {
            tvDesc.setText(desc);
            tvDesc.setVisibility(View.VISIBLE);
        }

        final TextView buyView = (TextView) view.findViewById(R.id.tv_price_text);
        buyView.setText(buyText);

        final TextView coinsView = (TextView) view.findViewById(R.id.tv_coins);
        coinsView.setText(coins);

        coinsView.setVisibility(TextUtils.isEmpty(coins) ? View.GONE : View.VISIBLE);

        return view;
    }

    /**
     * A full-width view dividerHeight pixels tall, filled with dividerColor.
     */
    private void addDivider() {
        final View dividerView = new View(getContext());
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        dividerView.setLayoutParams(params);
        dividerView.setBackgroundColor(dividerColor);
        addView(dividerView);
    }

    /**
     * Row-click callback: the SMS variant receives the SMS option, and the account variant also
     * receives the clicked row's tag as a string.
     */
    public interface PayByClickListener {
        void onPayBySMSClicked(PayBySMS payBySMS);

        void onPayByAccountClicked(String purpose, PayByAccount payByAccount);
    }
}
