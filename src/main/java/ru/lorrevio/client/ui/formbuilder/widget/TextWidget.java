/*
 * Single-line text form field with the same flow as the other EditText widgets: getView builds the
 * title, an optional HTML description and an edit box prefilled from mField.stringValue or hinted
 * with the field name. getValue sends the trimmed text, even an empty one, while
 * persistFieldValuesInForm saves it untrimmed. showError writes mField.error into the comment
 * view, and clearView resets the box to the hint.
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

public class TextWidget extends BaseFormBuilderWidget {

    /**
     * Bound in getView; getValue, setEnabled and the text and hint setters dereference it, so
     * getView must run first.
     */
    private EditText valueEdit;

    public TextWidget(Context context, Field field) {
        super(context, field);
    }

    @Override
    public View getView() {
        mRootView = mInflater.inflate(R.layout.formbuilder_text_widget, null);

        valueEdit = (EditText) mRootView.findViewById(R.id.edt_value);
        mTitleView = (TextView) mRootView.findViewById(R.id.txt_title);

        final Spanned fieldName = Html.fromHtml(mField.name);
        mTitleView.setText(fieldName);

        mCommentsView = (TextView) mRootView.findViewById(R.id.txt_comment);
        if (TextUtils.isEmpty(mField.description)) {
            mCommentsView.setVisibility(View.INVISIBLE);
        } else {
            mCommentsView.setVisibility(View.VISIBLE);
            mCommentsView.setText(Html.fromHtml(mField.description));
        }

        // An empty or null stored value leaves the box blank with the field name as hint.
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
        // The text is trimmed, so "  abc  " is sent as "abc"; an empty box sends "" rather than
        // FieldValue.EMPTY.
        result.put(mField.formField, valueEdit.getText().toString().trim());
        return result;
    }

    @Override
    public void persistFieldValuesInForm() {
        // Stored untrimmed, so the saved value can keep whitespace that getValue drops.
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
        valueEdit.setText("");
        // The text is emptied first because an EditText shows its hint only while empty.
        valueEdit.setHint(hint);
    }

    @Override
    protected void populateWidgetIfNeeded() {
        // Only a stored value is applied; otherwise the hint from getView stays.
        if (!TextUtils.isEmpty(mField.stringValue)) {
            setWidgetText(mField.stringValue);
        }
    }

    @Override
    public void showError() {
        mRootView.setBackgroundResource(R.drawable.error_field_bg);
        mTitleView.setTextColor(Color.WHITE);
        mCommentsView.setTextColor(Color.WHITE);
        // The error message replaces the description text in the same view.
        mCommentsView.setText(mField.error);
        mCommentsView.setVisibility(View.VISIBLE);
    }

	@Override
	public void clearView() {
		// Empties the box and shows the field name as hint, so a following getValue sends "".
		setWidgetHint(mField.name);
	}   
}
