/*
 * Binds GetVipFragment's injected view fields to views found in the given source and clears them
 * again on reset. Four views are required, so a missing one makes the inject fail in the finder,
 * while the subscriptions container is optional and may stay null.
 */
package ru.lorrevio.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.widget.holo.TextViewHolo;
import ru.lorrevio.client.ui.widget.pay.PayByLayout;

public class GetVipFragment$$ViewInjector<T extends GetVipFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pay_by_layout, "field 'mPayByLayout'");
        target.payByLayout = (PayByLayout) finder.castView(view, R.id.pay_by_layout, "field 'mPayByLayout'");
        view = finder.findRequiredView(source, R.id.tv_already_vip, "field 'mAlreadyVipTextView'");
        target.alreadyVipText = (TextViewHolo) finder.castView(view, R.id.tv_already_vip, "field 'mAlreadyVipTextView'");
        view = finder.findRequiredView(source, R.id.ll_get_vip, "field 'mGetVipStatus'");
        target.getVipLayout = view;
        view = finder.findRequiredView(source, R.id.empty_layout, "field 'mAlreadyVipLayout'");
        target.emptyLayout = view;
        // This lookup may return null, and GetVipFragment checks subscriptionsContainer before
        // each use.
        view = finder.findOptionalView(source, R.id.fl_fragment_subscriptions_container, null);
        target.subscriptionsContainer = view;
    }

    /**
     * Nulls every bound field, so the fragment holds no views after reset.
     */
    @Override public void reset(T target) {
        target.payByLayout = null;
        target.alreadyVipText = null;
        target.getVipLayout = null;
        target.emptyLayout = null;
        target.subscriptionsContainer = null;
    }
}
