/*
 * Binds the four view fields of SerpCursorAdapter.ViewHolder to views found by id under source,
 * and clears them again. inject looks up each view as required and casts it to the field's type.
 * reset nulls the same four fields so the holder no longer keeps the views.
 */
package ru.lorrevio.client.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.widget.NameWithAgeTextView;

public class SerpCursorAdapter$ViewHolder$$ViewInjector<T extends SerpCursorAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView reports a failure using the given description when the id is absent,
        // and castView does so when the view has another type. A layout that lacks or retypes one
        // of these ids therefore fails here at injection, not later at first use.
        view = (View) finder.findRequiredView(source, R.id.progress, "field 'progress'");
        target.progress = (ProgressBar) finder.castView(view, R.id.progress, "field 'progress'");
        view = (View) finder.findRequiredView(source, R.id.nameWithAge, "field 'nameWithAge'");
        target.nameWithAge = (NameWithAgeTextView) finder.castView(view, R.id.nameWithAge, "field 'nameWithAge'");
        view = (View) finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
        target.avatar = (ImageView) finder.castView(view, R.id.avatar, "field 'avatar'");
        view = (View) finder.findRequiredView(source, R.id.tv_photos_counter, "field 'photoCounter'");
        target.photosCounter = (TextView) finder.castView(view, R.id.tv_photos_counter, "field 'photoCounter'");
    }

    @Override public void reset(T target) {
        target.progress = null;
        target.nameWithAge = null;
        target.avatar = null;
        target.photosCounter = null;
    }
}
