package ru.pelraro.android.adman.views.controls;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.adman.Tracer;
import ru.pelraro.android.adman.providers.FingerprintDataProvider;

/**
 * Кнопка "i" поверх рекламы: открывает в браузере страницу с информацией о
 * рекламе. A round 24 dp button, dark gray, lighter while pressed.
 */
public class AdInfoButton extends TextView implements View.OnClickListener {

    private String url;

    public AdInfoButton(Context context) {
        super(context);

        float density = FingerprintDataProvider.getInstance().getDeviceParamsDataProvider().getDensity();
        int size = (int) (24 * density + 0.5f);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setMinWidth(size);
        setMinHeight(size);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        setText("i");

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, circle(Color.rgb(130, 130, 130)));
        background.addState(StateSet.WILD_CARD, circle(Color.rgb(70, 70, 70)));
        setBackgroundDrawable(background);

        setOnClickListener(this);
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    @Override
    public void onClick(View v) {
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Tracer.d("no activity for " + url);
            }
        }
    }

    /**
     * Page opened on click.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
