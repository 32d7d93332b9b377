/*
 * Shows SMS payment details from the launching intent: number, code and default cost. An operator
 * spinner updates the shown cost, and the pay button sends the code by SMS through MambaUtils. The
 * screen takes no broadcast responses; its filter is null and its handler is empty. Without the
 * payment extra, no view is set up.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.model.payment.CellularOperator;
import ru.lorrevio.client.model.payment.PayBySMS;
import ru.lorrevio.client.util.MambaUtils;

/**
 * Активность для оплаты сервисов по СМС.
 * В Intent доолжны быть положены соответствующий объект покупки, поддерживаемый операторами со стоимостью SMS и ее текст.
 */
@ShowActionBar
public class PayBySMSActivity extends MambaActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    private PayBySMS payBySms;
    private TextView costView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_by_sms);
        payBySms = getIntent().getParcelableExtra("EXTRA_PAY_BY_SMS");
        // Defaults to an orange background when the caller passes none.
        int bgResId = getIntent().getIntExtra("EXTRA_BUTTON_BG_RES_ID", R.drawable.btn_orange_selector);
        // Without the extra, no listeners are attached, so onClick and onItemSelected never run
        // with a null payBySms.
        if (payBySms != null)
        {
            setupViews(bgResId);
        }
    }

    @Override
    protected IntentFilter getIntentFilter()
    {
        return null;
    }

    @Override
    public void onResponseReceive(Intent response)
    {

    }

    private void setupViews(int payBgResId)
    {
        View btnSMSPay = findViewById(R.id.btn_sms_pay);
        btnSMSPay.setOnClickListener(this);
        btnSMSPay.setBackgroundResource(payBgResId);

        TextView smsPhoneView = (TextView) findViewById(R.id.tv_phone_number);
        smsPhoneView.setText(payBySms.number);
        TextView smsCodeView = (TextView) findViewById(R.id.tv_sms_code);
        smsCodeView.setText(payBySms.code);
        costView = (TextView) findViewById(R.id.tv_sms_cost);
        // The default cost shows until the spinner reports a selection, after which the operator's
        // cost replaces it.
        costView.setText(getString(R.string.service_cost, payBySms.costDefault));
        // Names are added in operator order, so a spinner position indexes the same operator in
        // payBySms.operators.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getOperatorNames());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spOperators = (Spinner) findViewById(R.id.sp_operators);
        spOperators.setAdapter(adapter);
        spOperators.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Only the pay button is handled; other ids fall through.
        switch (v.getId())
        {
        case R.id.btn_sms_pay:
            MambaUtils.sendSMS(this, payBySms.number, payBySms.code);
            break;
        }
    }

    private List<String> getOperatorNames()
    {
        List<CellularOperator> operators = payBySms.operators;
        // Sized to the operator count, giving one name per operator.
        List<String> operatorNames = new ArrayList<String>(operators.size());
        for (CellularOperator operator : operators)
        {
            operatorNames.add(operator.name);
        }
        return operatorNames;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Spinner position maps straight into the operators list. For example, position 1 shows
        // the second operator's cost.
        CellularOperator operator = payBySms.operators.get(position);
        costView.setText(getString(R.string.service_cost, operator.cost));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        // Clears the cost when the spinner has no selection.
        costView.setText("");
    }
}
