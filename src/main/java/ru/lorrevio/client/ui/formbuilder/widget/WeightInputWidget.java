/*
 * Shows one form field as a numeric text box with an HTML title and an optional description, and
 * moves its value between the box and the Field model. getView builds the view and must run before
 * the other methods, because it assigns editText and the base-class views they use. getValue
 * reports the trimmed text under the field's form key, while persistFieldValuesInForm writes it
 * back as an int into the same Field that getView read from.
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

public class WeightInputWidget extends BaseFormBuilderWidget {

    private EditText editText;

    public WeightInputWidget(Context context, Field field) {
        super(context, field);
    }

    @Override
    public View getView() {
        // Inflated with no parent, so the caller decides where the returned root is attached.
        mRootView = mInflater.inflate(R.layout.formbuilder_numeric_widget, null);
        editText = (EditText) mRootView.findViewById(R.id.edt_value);
        mTitleView = (TextView) mRootView.findViewById(R.id.txt_title);
        Spanned title = Html.fromHtml(mField.name);
        mTitleView.setText(title);

        mCommentsView = (TextView) mRootView.findViewById(R.id.txt_comment);
        if (TextUtils.isEmpty(mField.description)) {
            // INVISIBLE rather than GONE keeps the comment's space in the layout, so showError can
            // reveal it later.
            mCommentsView.setVisibility(View.INVISIBLE);
        } else {
            mCommentsView.setVisibility(View.VISIBLE);
            mCommentsView.setText(Html.fromHtml(mField.description));
        }

        // Zero counts as unset, so the title doubles as the hint; otherwise, for example, intValue
        // 72 fills the box with "72".
        if (mField.intValue == 0) {
            editText.setHint(title);
        } else {
            editText.setText(String.valueOf(mField.intValue));
        }
        return mRootView;
    }

    @Override
    public FieldValue getValue() {
        FieldValue fieldValue = new FieldValue();
        // The value stays a string: empty input yields "" and non-numeric text passes through
        // unparsed.
        fieldValue.put(mField.formField, editText.getText().toString().trim());
        return fieldValue;
    }

    @Override
    public void persistFieldValuesInForm() {
        try {
            // The text is trimmed here, as in getValue. Empty input resets intValue to 0 (unset);
            // non-numeric input leaves intValue at its previous value.
            String text = editText.getText().toString().trim();
            mField.intValue = text.isEmpty() ? 0 : Integer.valueOf(text);
        } catch (NumberFormatException e) {}
    }

    @Override
    public void setEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    @Override
    protected void setWidgetText(String fullName) {
        editText.setText(fullName);
    }

    @Override
    protected void setWidgetHint(String fullName) {
        // Clearing the text first is what lets the hint show.
        editText.setText("");
        editText.setHint(fullName);
    }

    @Override
    protected void populateWidgetIfNeeded() {
        if (!TextUtils.isEmpty(mField.stringValue)) {
            setWidgetText(mField.stringValue);
        }
    }

    @Override
    public void showError() {
        // The error text replaces the description in the comment view and forces that view
        // visible, even when getView hid it.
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
