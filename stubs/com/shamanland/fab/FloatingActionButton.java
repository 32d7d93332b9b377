/*
 * Stand-in for shamanland's floating action button (com.shamanland:fab, not served). Written
 * from the app's callers only: a small working round image button on android.widget.ImageButton.
 */
package com.shamanland.fab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton drawn as a filled circle, darker while pressed and grey while disabled; the
 * icon comes from android:src as usual.
 */
public class FloatingActionButton extends ImageButton {

    private static final int COLOR_NORMAL = 0xFFE91E63;
    private static final int COLOR_PRESSED = 0xFFAD1457;
    private static final int COLOR_DISABLED = 0xFFBDBDBD;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundDrawable(createBackground());
    }

    private static StateListDrawable createBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{-android.R.attr.state_enabled}, createCircle(COLOR_DISABLED));
        background.addState(new int[]{android.R.attr.state_pressed}, createCircle(COLOR_PRESSED));
        background.addState(new int[0], createCircle(COLOR_NORMAL));
        return background;
    }

    private static GradientDrawable createCircle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }
}
