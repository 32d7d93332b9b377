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
 * Кнопка закрытия полноэкранной рекламы: круглая 32 dp кнопка с крестиком,
 * чёрная, серая при нажатии. The click is handled by the listener the owner sets.
 */
public class CloseButton extends TextView {

    public CloseButton(Context context) {
        super(context);

        float density = FingerprintDataProvider.getInstance().getDeviceParamsDataProvider().getDensity();
        int size = (int) (32 * density + 0.5f);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setMinWidth(size);
        setMinHeight(size);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        setText("\u00d7");
        setClickable(true);

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, circle(Color.rgb(110, 110, 110)));
        background.addState(StateSet.WILD_CARD, circle(Color.BLACK));
        setBackgroundDrawable(background);
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
