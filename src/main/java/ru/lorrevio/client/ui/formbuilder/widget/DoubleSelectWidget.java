/*
 * Select-style field widget that only shows the field name as a hint. Clicking it does nothing,
 * and getValue always returns FieldValue.EMPTY, so gatherFormData adds no key for it. Persisting
 * and clearing leave the Field as it was.
 */
package ru.lorrevio.client.ui.formbuilder.widget;

import android.content.Context;
import android.view.View;

import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.ui.formbuilder.BaseFormBuilderWidget;
import ru.lorrevio.client.ui.formbuilder.BaseSpinnerWidget;

public class DoubleSelectWidget extends BaseSpinnerWidget {

    public DoubleSelectWidget(Context context, Field field) {
        super(context, field);
    }

    @Override
    protected void populateWidgetIfNeeded() {
        setWidgetHint(mField.name);
    }

    @Override
    protected View.OnClickListener getWidgetClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    @Override
    public BaseFormBuilderWidget.FieldValue getValue() {
        return BaseFormBuilderWidget.FieldValue.EMPTY;
    }

    @Override
    public void persistFieldValuesInForm() {

    }

    @Override
    public void clearView() {

    }
}
