/*
 * Phone number form field, built like the other EditText widgets: getView inflates the title,
 * comment and edit box, then prefills the stored string or shows the field name as hint. getValue
 * always puts the trimmed text under mField.formField, even when it is empty, so this field never
 * yields FieldValue.EMPTY. persistFieldValuesInForm stores the untrimmed text, so the saved value
 * and the sent value can differ by surrounding whitespace.
 */
package ru.lorrevio.client.ui.formbuilder.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.ui.formbuilder.BaseFormBuilderWidget;

public class PhoneWidget extends BaseFormBuilderWidget {

    private EditText valueEdit;

    public PhoneWidget(Context context, Field field) {
        super(context, field);
    }

    @Override
    public View getView() {
        mRootView = mInflater.inflate(R.layout.formbuilder_phone_widget, null);

        // Bound here and used by every other method, so getView must run first.
        valueEdit = (EditText) mRootView.findViewById(R.id.edt_value);
        mTitleView = (TextView) mRootView.findViewById(R.id.txt_title);

        final Spanned fieldName = Html.fromHtml(mField.name);
        mTitleView.setText(fieldName);

        mCommentsView = (TextView) mRootView.findViewById(R.id.txt_comment);
        if (TextUtils.isEmpty(mField.description)) {
            mCommentsView.setVisibility(View.INVISIBLE);
        } else {
            mCommentsView.setVisibility(View.VISIBLE);
            // The description is set as plain text here, without Html.fromHtml, so any markup in
            // it appears literally.
            mCommentsView.setText(mField.description);
        }

        if (TextUtils.isEmpty(mField.stringValue)) {
            valueEdit.setHint(fieldName);
        } else {
            valueEdit.setText(mField.stringValue);
        }

        return mRootView;
    }

    @Override
    public FieldValue getValue() {
        final FieldValue result = new FieldValue();
        // For example, "  +7 999 " is sent as "+7 999", and an empty box sends "".
        result.put(mField.formField, valueEdit.getText().toString().trim());
        return result;
    }

    @Override
    public void persistFieldValuesInForm() {
        mField.stringValue = valueEdit.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        valueEdit.setEnabled(enabled);
    }

    @Override
    protected void setWidgetText(String text) {
        valueEdit.setText(text);
    }

    @Override
    protected void setWidgetHint(String hint) {
        // The text is emptied first, since the hint is only visible while the EditText holds no
        // text.
        valueEdit.setText("");
        valueEdit.setHint(hint);
    }

    @Override
    protected void populateWidgetIfNeeded() {
        // Only a stored value is applied; an empty one leaves whatever hint getView set.
        if (!TextUtils.isEmpty(mField.stringValue)) {
            setWidgetText(mField.stringValue);
        }
    }

    @Override
    public void showError() {
        mRootView.setBackgroundResource(R.drawable.error_field_bg);
        mTitleView.setTextColor(Color.WHITE);
        mCommentsView.setTextColor(Color.WHITE);
        // The error text replaces the description in the same view.
        mCommentsView.setText(mField.error);
        mCommentsView.setVisibility(View.VISIBLE);
    }

	@Override
	public void clearView() {
		
	}
    
}
