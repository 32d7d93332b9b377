/*
 * A gray bar showing one bold, white, 20sp text label centered in it. The constructor builds the
 * inner TextView, and setLabel keeps the stored string and the displayed text the same.
 */
package ru.pelraro.android.adman.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdTitle extends RelativeLayout {

    private String label = "";
    private TextView textView;

    public String getLabel() {
        return label;
    }

    /**
     * This relies on the constructor having already created textView, so it can be called any time
     * after construction.
     */
    public void setLabel(String label) {
        this.label = label;
        textView.setText(label);
    }

    public AdTitle(Context context) {
        super(context);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(textView, params);

        setBackgroundColor(Color.GRAY);
    }
}
