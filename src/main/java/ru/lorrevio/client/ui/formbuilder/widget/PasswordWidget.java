/*
 * Password form field. getView inflates an EditText layout with a title and an optional HTML
 * description, then prefills the stored string value or shows the field name as hint. getValue
 * reads the typed text untrimmed and sends FieldValue.EMPTY when it is empty, while
 * persistFieldValuesInForm copies the raw text back into mField.stringValue. showError switches to
 * the error background and puts mField.error into the comment view.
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

public class PasswordWidget extends BaseFormBuilderWidget {

    /**
     * Bound in getView; setEnabled, getValue, persistFieldValuesInForm and the text and hint
     * setters all dereference it, so getView must run before any of them.
     */
    private EditText valueEdit;

    public PasswordWidget(Context context, Field field) {
        super(context, field);
    }


    @Override
    protected void populateWidgetIfNeeded() {
        // Only the hint case is handled here, since getView already puts a stored value into the
        // edit box.
        if (TextUtils.isEmpty(mField.stringValue)) {
            setWidgetHint(mField.name);
        }
    }
    
    @Override
    public View getView() {
        mRootView = mInflater.inflate(R.layout.formbuilder_password_widget, null);

        valueEdit = (EditText) mRootView.findViewById(R.id.edt_value);
        mTitleView = (TextView) mRootView.findViewById(R.id.txt_title);

        final Spanned fieldName = Html.fromHtml(mField.name);
        mTitleView.setText(fieldName);

        mCommentsView = (TextView) mRootView.findViewById(R.id.txt_comment);
        if (TextUtils.isEmpty(mField.description)) {
            // INVISIBLE rather than GONE keeps the comment view's space reserved in the layout.
            mCommentsView.setVisibility(View.INVISIBLE);
        } else {
            mCommentsView.setVisibility(View.VISIBLE);
            mCommentsView.setText(Html.fromHtml(mField.description));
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
        // Unlike the text widgets, the password is not trimmed, so leading or trailing spaces are
        // sent as typed.
        final String password = valueEdit.getText().toString();

        final FieldValue result;

        if (TextUtils.isEmpty(password)) {
            result = FieldValue.EMPTY;
        } else {
            result = new FieldValue();
            result.put(mField.formField, password);
        }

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
        // The text is cleared first because an EditText only displays its hint while it is empty.
        valueEdit.setText("");
        valueEdit.setHint(hint);
    }

    @Override
    public void showError() {
        mRootView.setBackgroundResource(R.drawable.error_field_bg);
        mTitleView.setTextColor(Color.WHITE);
        mCommentsView.setTextColor(Color.WHITE);
        // The comment view is forced visible because getView may have hidden it when the field had
        // no description.
        mCommentsView.setVisibility(View.VISIBLE);

        mCommentsView.setText(mField.error);
    }

	/**
	 * Does nothing, so the typed password stays in place.
	 */
	@Override
	public void clearView() {
		
	}
    
}
