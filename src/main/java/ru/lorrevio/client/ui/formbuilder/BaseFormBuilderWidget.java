/*
 * Sets the contract for one form field's view in a form built from Field descriptions. Subclasses
 * build the view, show a hint or text, enable it, report the entered value as a key-value pair,
 * write values back and show an error. The two-argument constructor stores the context, an
 * inflater and the Field that later steps read. The no-argument one leaves all of these null, so
 * calls using mField or mInflater fail unless a subclass sets them.
 */
package ru.lorrevio.client.ui.formbuilder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.lorrevio.client.model.formbuilder.Field;

/**
 * Базовый класс для формых элементов - viewов для FormBuilder
 */
public abstract class BaseFormBuilderWidget {
    public static class FieldValue {
        public String key;
        public Object value;
        public static FieldValue EMPTY = new FieldValue();

        public void put(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

    public Context mContext;
    public LayoutInflater mInflater;
    public Field mField;
    public TextView mCommentsView;
    public TextView mTitleView;

    public View mRootView;

    public BaseFormBuilderWidget(Context context, Field field) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mField = field;
    }

    public BaseFormBuilderWidget() {

    }

    public abstract void clearView();

    public abstract View getView();

    protected abstract void setWidgetHint(String text);

    protected abstract void setWidgetText(String text);

    public abstract void setEnabled(boolean enabled);

    protected abstract void populateWidgetIfNeeded();

    public abstract FieldValue getValue();

    public abstract void persistFieldValuesInForm();

    public abstract void showError();

    /**
     * Two widgets match when their Field formField strings are equal. Under TextUtils.equals, two
     * nulls also count as equal.
     */
    public boolean isSameFormField(Field field) {
        return TextUtils.equals(mField.formField, field.formField);
    }

}
