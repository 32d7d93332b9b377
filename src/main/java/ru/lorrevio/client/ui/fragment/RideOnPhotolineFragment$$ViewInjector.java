/*
 * Binds the photoline fragment's views by resource ID. inject finds each required view, casts it
 * into the matching field and attaches debounced click listeners that call onSpinnerClick and
 * onRideButtonClick. reset clears the four view fields again. The ride button gets a listener but
 * no field.
 */
package ru.lorrevio.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.lorrevio.client.R;

public class RideOnPhotolineFragment$$ViewInjector<T extends ru.lorrevio.client.ui.fragment.RideOnPhotolineFragment> implements ButterKnife.Injector<T> {
    /**
     * Each findRequiredView call fails when the ID is absent from source, and the quoted text
     * names the field or method in that failure's message.
     */
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.photos_strip, "field 'mPhotosStrip'");
        target.mPhotosStrip = finder.castView(view, R.id.photos_strip, "field 'mPhotosStrip'");
        view = finder.findRequiredView(source, R.id.txt_counts_spinner, "field 'mCountsSpinner' and method 'onSpinnerClick'");
        target.mCountsSpinner = finder.castView(view, R.id.txt_counts_spinner, "field 'mCountsSpinner'");
        // The counts text gets both a field and a listener, so clicking it opens the selector; the
        // debouncing listener drops rapid repeat clicks.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onSpinnerClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.edt_comment, "field 'mMessageEdit'");
        target.mMessageEdit = finder.castView(view, R.id.edt_comment, "field 'mMessageEdit'");
        view = finder.findRequiredView(source, R.id.txt_counter, "field 'mCounterView'");
        target.mCounterView = finder.castView(view, R.id.txt_counter, "field 'mCounterView'");
        view = finder.findRequiredView(source, R.id.btn_ride, "method 'onRideButtonClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onRideButtonClick();
                    }
                });
    }

    /**
     * Only the field references are nulled; the listeners set in inject stay on the views.
     */
    public void reset(T target) {
        target.mPhotosStrip = null;
        target.mCountsSpinner = null;
        target.mMessageEdit = null;
        target.mCounterView = null;
    }
}
