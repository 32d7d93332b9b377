/*
 * Base for form fields shown as a tappable text line whose value is chosen elsewhere, such as from
 * a list. getView inflates the spinner layout and fills the title and optional description from
 * the Field as HTML. It then calls populateWidgetIfNeeded so a subclass can show the current value
 * or a hint. setEnabled attaches the subclass's click listener, and showError switches the row to
 * an error look with the Field's error text. getView has to run first, because the other methods
 * use the views it stores.
 */
package ru.lorrevio.client.ui.formbuilder;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.formbuilder.Field;

/**
 * Базовый класс для формых элементов, имеюдих вид TextView и значение выбираемое из списка: страна, год, город ...
 */
public abstract class BaseSpinnerWidget extends BaseFormBuilderWidget {

    public TextView mTextView;

    public BaseSpinnerWidget(Context context, Field field) {
        super(context, field);
    }

    public BaseSpinnerWidget() {

    }

    @Override
    public View getView() {
        // Inflated without a parent, so the root's layout params are not resolved against any
        // container here.
        mRootView = mInflater.inflate(R.layout.formbuilder_spinner_widget, null);
        mTextView = (TextView) mRootView.findViewById(R.id.txt_value);
        mTitleView = (TextView) mRootView.findViewById(R.id.txt_title);
        mTitleView.setText(Html.fromHtml(mField.name));

        mCommentsView = (TextView) mRootView.findViewById(R.id.txt_comment);
        if (TextUtils.isEmpty(mField.description)) {
            mCommentsView.setVisibility(View.GONE);
        } else {
            mCommentsView.setVisibility(View.VISIBLE);
            mCommentsView.setText(Html.fromHtml(mField.description));
        }

        populateWidgetIfNeeded();

        return mRootView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mTextView.setClickable(enabled);
        mTextView.setEnabled(enabled);

        // Disabling leaves any listener already attached; setEnabled(false) and
        // setClickable(false) are what stop taps.
        if (enabled) {
            mTextView.setOnClickListener(getWidgetClickListener());
        }

    }

    @Override
    public void setWidgetText(String text) {
        mTextView.setText(Html.fromHtml(text));
        // Text and hint both write to mTextView and differ only in color, so whichever is called
        // last decides what the field shows.
        mTextView.setTextColor(mContext.getResources().getColorStateList(R.color.formfield_textcolor_selector));
    }

    @Override
    public void setWidgetHint(String text) {
        mTextView.setText(Html.fromHtml(text));
        mTextView.setTextColor(mContext.getResources().getColor(R.color.MambaHintColor));
    }

    @Override
    public void showError() {
        mRootView.setBackgroundResource(R.drawable.error_field_bg);
        mTitleView.setTextColor(Color.WHITE);
        mCommentsView.setTextColor(Color.WHITE);
        // The comment view is made visible even if getView hid it for an empty description. Its
        // text is replaced by the field's error.
        mCommentsView.setVisibility(View.VISIBLE);
        mCommentsView.setText(mField.error);
    }

    protected abstract View.OnClickListener getWidgetClickListener();
}
