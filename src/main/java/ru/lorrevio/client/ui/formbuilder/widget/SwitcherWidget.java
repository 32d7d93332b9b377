/*
 * Boolean form field drawn as a row with a label and a CheckBox. getView inflates the layout,
 * shows the optional HTML description, sets the label to the field name and the box to
 * mField.booleanValue, and wires a click on the whole row to flip the box. getValue and
 * persistFieldValuesInForm both just read checkBox.isChecked(), so the checkbox holds the only
 * state.
 */
package ru.lorrevio.client.ui.formbuilder.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.ui.formbuilder.BaseFormBuilderWidget;

public class SwitcherWidget extends BaseFormBuilderWidget {

    /**
     * These three views are bound in getView, and every other method here uses them, so getView
     * must run first.
     */
    private TextView valueView;
    private CheckBox checkBox;
    private View rowView;

    public SwitcherWidget(Context context, Field field) {
        super(context, field);
    }

    @Override
    public View getView() {
        mRootView = mInflater.inflate(R.layout.formbuilder_switcher_widget, null);

        rowView = mRootView.findViewById(R.id.form_widget);

        mCommentsView = (TextView) mRootView.findViewById(R.id.txt_comment);
        if (TextUtils.isEmpty(mField.description)) {
            mCommentsView.setVisibility(View.INVISIBLE);
        } else {
            mCommentsView.setVisibility(View.VISIBLE);
            mCommentsView.setText(Html.fromHtml(mField.description));
        }

        // bindRowClick only touches rowView, which is already bound above; checkBox is looked up
        // later but is read only when a click happens.
        bindRowClick();

        valueView = (TextView) mRootView.findViewById(R.id.txt_value);
        // The field name goes through setWidgetText, so it is rendered as HTML and coloured with
        // the normal text colour selector.
        setWidgetText(mField.name);

        checkBox = (CheckBox) mRootView.findViewById(R.id.chb_switcher);
        checkBox.setChecked(mField.booleanValue);

        return mRootView;
    }


    /**
     * State is fully applied in getView, so nothing is left to populate.
     */
    @Override
    protected void populateWidgetIfNeeded() {
        // do nothing
    }

    @Override
    public FieldValue getValue() {
        FieldValue result = new FieldValue();
        // Always sends a boolean, so an unchecked box yields false rather than FieldValue.EMPTY.
        result.put(mField.formField, checkBox.isChecked());
        return result;
    }

    @Override
    public void persistFieldValuesInForm() {
        mField.booleanValue = checkBox.isChecked();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling also stops the row click from toggling the box, not just the box itself.
        rowView.setClickable(enabled);
        checkBox.setEnabled(enabled);
        valueView.setEnabled(enabled);
    }

    private void bindRowClick() {
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles directly, so each tap on the row flips the value once.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
    }

    @Override
    protected void setWidgetText(String text) {
        valueView.setText(Html.fromHtml(text));
        valueView.setTextColor(mContext.getResources().getColorStateList(R.color.formfield_textcolor_selector));
    }

    @Override
    protected void setWidgetHint(String hint) {
        valueView.setText(hint);
        // Hint text is set plain, without Html.fromHtml, and in the hint colour.
        valueView.setTextColor(mContext.getResources().getColor(R.color.MambaHintColor));
    }

    @Override
    public void showError() {
        // No error message is set here; only the background, the comment colour and its visibility
        // change.
        mRootView.setBackgroundResource(R.drawable.error_field_bg);
        mCommentsView.setTextColor(Color.WHITE);
        mCommentsView.setVisibility(View.VISIBLE);
    }

	@Override
	public void clearView() {
		
	}
    
}
