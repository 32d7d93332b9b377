package ru.lorrevio.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import ru.lorrevio.client.R;

// This class is what Butter Knife generates. If it does not work, recreate it.

public class SERPItemPagerFragment$$ViewInjector<T extends SERPItemPagerFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Binding fails if the layout lacks R.id.empty; the quoted name appears only in that
        // error.
        view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyViewText'");
        target.emptyView = view;
    }

    @Override public void reset(T target) {
        target.emptyView = null;
    }
}
