package ru.pelraro.android.adman.views.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import ru.pelraro.android.adman.providers.FingerprintDataProvider;

/**
 * Круглая кнопка рекламы с белым знаком в центре: одного цвета, другого при нажатии.
 */
class RoundButton extends TextView {

    RoundButton(Context context, int sizeDp, float textSizeSp, String glyph, int color, int pressedColor) {
        super(context);

        float density = FingerprintDataProvider.getInstance().getDeviceParamsDataProvider().getDensity();
        int size = (int) (sizeDp * density + 0.5f);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setMinWidth(size);
        setMinHeight(size);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        setText(glyph);
        setClickable(true);

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, circle(pressedColor));
        background.addState(StateSet.WILD_CARD, circle(color));
        setBackgroundDrawable(background);
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
