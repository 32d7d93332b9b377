/*
 * Numeric input widget for a height field. getView inflates the numeric layout, shows the field
 * name as an HTML title and the description as a comment, and fills the EditText from intValue,
 * using the name as a hint when intValue is 0. getValue sends the trimmed text under the field's
 * form key, and persistFieldValuesInForm parses that text back into intValue.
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

public class HeightInputWidget extends BaseFormBuilderWidget {

    private EditText valueInput;

    public HeightInputWidget(Context context, Field field) {
        super(context, field);
    }

    @Override
    public View getView() {
        // Each call inflates a new view and rebinds valueInput, so setEnabled, getValue and the
        // text setters only work after getView has run.
        mRootView = mInflater.inflate(R.layout.formbuilder_numeric_widget, null);
        valueInput = (EditText) mRootView.findViewById(R.id.edt_value);

        mTitleView = (TextView) mRootView.findViewById(R.id.txt_title);
        Spanned fieldName = Html.fromHtml(mField.name);
        mTitleView.setText(fieldName);

        mCommentsView = (TextView) mRootView.findViewById(R.id.txt_comment);
        if(TextUtils.isEmpty(mField.description)) {
            // INVISIBLE rather than GONE keeps the comment's space in the layout.
            mCommentsView.setVisibility(View.INVISIBLE);
        } else {
            mCommentsView.setVisibility(View.VISIBLE);
            mCommentsView.setText(Html.fromHtml(mField.description));
        }

        if(mField.intValue == 0) {
            valueInput.setHint(fieldName);
        } else {
            valueInput.setText(String.valueOf(mField.intValue));
        }

        return mRootView;
    }

    @Override
    public FieldValue getValue() {
        // Builds a new FieldValue for any text, including an empty string; for the input " 175 "
        // the value sent is "175".
        FieldValue result = new FieldValue();
        result.put(mField.formField, valueInput.getText().toString().trim());
        return result;
    }

    @Override
    public void persistFieldValuesInForm() {
        try {
            // Empty text resets intValue to 0 (unset); non-numeric text leaves the previous
            // intValue unchanged.
            String text = valueInput.getText().toString().trim();
            // For the input " 175 ", the trimmed text parses to 175.
            mField.intValue = text.isEmpty() ? 0 : Integer.valueOf(text);
        } catch (NumberFormatException exception){
            // ignore
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        valueInput.setEnabled(enabled);
    }

    @Override
    protected void setWidgetText(String text) {
        valueInput.setText(text);
    }

    @Override
    protected void setWidgetHint(String hint) {
        // Clears the text first so that the hint is visible.
        valueInput.setText("");
        valueInput.setHint(hint);
    }


    @Override
    protected void populateWidgetIfNeeded() {
        // Only a non-empty stringValue overwrites the text; otherwise the value set from intValue
        // in getView stays.
        if(!TextUtils.isEmpty(mField.stringValue))
            setWidgetText(mField.stringValue);
    }

    @Override
    public void showError() {
        // Replaces the comment with the field error and makes the comment visible even when there
        // was no description.
        mRootView.setBackgroundResource(R.drawable.error_field_bg);
        mTitleView.setTextColor(Color.WHITE);
        mCommentsView.setTextColor(Color.WHITE);
        mCommentsView.setText(mField.error);
        mCommentsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearView() {

    }
}
