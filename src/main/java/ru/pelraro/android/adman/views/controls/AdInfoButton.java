package ru.pelraro.android.adman.views.controls;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import ru.pelraro.android.adman.Tracer;

/**
 * Кнопка "i" поверх рекламы: открывает в браузере страницу с информацией о
 * рекламе. A round 24 dp button, dark gray, lighter while pressed.
 */
public class AdInfoButton extends RoundButton implements View.OnClickListener {

    private String url;

    public AdInfoButton(Context context) {
        super(context, 24, 14f, "i", Color.rgb(70, 70, 70), Color.rgb(130, 130, 130));
        setOnClickListener(this);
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
