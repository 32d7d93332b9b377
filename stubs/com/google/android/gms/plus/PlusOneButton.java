/*
 * Stand-in for Google+'s +1 button (not in the served play-services 8.4.0). Written from the
 * app's callers only. Google+ is not rebuilt: the button shows a plain "+1" shape whose click
 * sends nothing.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A frame holding one clickable child, the +1 button itself.
 */
public class PlusOneButton extends FrameLayout {

    public PlusOneButton(Context context) {
        this(context, null);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView button = new TextView(context);
        button.setText("+1");
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        button.setPadding(padding * 2, padding, padding * 2, padding);
        button.setBackgroundDrawable(createBackground(padding / 2));
        button.setClickable(true);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Nothing to look up: without Google+ there is no +1 state for the page.
     *
     * @param url the page the +1 is for
     * @param activityRequestCode request code a sign-in activity would answer to
     */
    public void initialize(String url, int activityRequestCode) {
    }

    /** Red, darker while pressed. */
    private static StateListDrawable createBackground(int radius) {
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(0xFFA93226);
        pressed.setCornerRadius(radius);
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(0xFFDD4B39);
        normal.setCornerRadius(radius);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        background.addState(new int[0], normal);
        return background;
    }
}
