/*
 * Binds the two text views of BuySubAdapter.SubViewHolder. inject finds tv_title and tv_price in
 * the source, casts them and assigns them to titleView and priceView, and fails if either view is
 * missing. reset sets both fields back to null.
 */
package ru.lorrevio.client.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import ru.lorrevio.client.R;

public class BuySubAdapter$SubViewHolder$$ViewInjector<T extends BuySubAdapter.SubViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the target field in the error raised when the view is not
        // found.
        view = finder.findRequiredView(source, R.id.tv_title, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.tv_title, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.tv_price, "field 'priceView'");
        target.priceView = finder.castView(view, R.id.tv_price, "field 'priceView'");
    }

    @Override public void reset(T target) {
        target.titleView = null;
        target.priceView = null;
    }
}
