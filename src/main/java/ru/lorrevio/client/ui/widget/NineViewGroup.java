/*
 * Base ViewGroup whose alpha and translation go through an AnimatorProxy when
 * AnimatorProxy.NEEDS_PROXY is set, and through the platform View properties otherwise. The proxy
 * is created once per instance, and only in that case. So every accessor branch that uses it
 * depends on the same flag that created it.
 */
package ru.lorrevio.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class NineViewGroup extends ViewGroup {

    /**
     * Null when no proxy is needed. The accessors test NEEDS_PROXY rather than null, which holds
     * because the field is set whenever that flag is true.
     */
    private final AnimatorProxy animatorProxy = AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(this) : null;

    public NineViewGroup(Context context) {
        super(context);
    }

    public NineViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVisibility(int visibility) {
        if (animatorProxy != null) {
            // GONE removes the proxy animation and VISIBLE attaches it again; INVISIBLE leaves it
            // as it is.
            if (visibility == GONE) {
                clearAnimation();
            } else if (visibility == VISIBLE) {
                setAnimation(animatorProxy);
            }
        }
        super.setVisibility(visibility);
    }

    @Override
    public float getAlpha() {
        return AnimatorProxy.NEEDS_PROXY ? animatorProxy.getAlpha() : super.getAlpha();
    }

    @Override
    public void setAlpha(float alpha) {
        if (AnimatorProxy.NEEDS_PROXY) {
            animatorProxy.setAlpha(alpha);
        } else {
            super.setAlpha(alpha);
        }
    }

    @Override
    public float getTranslationX() {
        return AnimatorProxy.NEEDS_PROXY ? animatorProxy.getTranslationX() : super.getTranslationX();
    }

    @Override
    public void setTranslationX(float translationX) {
        if (AnimatorProxy.NEEDS_PROXY) {
            animatorProxy.setTranslationX(translationX);
        } else {
            super.setTranslationX(translationX);
        }
    }

    @Override
    public float getTranslationY() {
        return AnimatorProxy.NEEDS_PROXY ? animatorProxy.getTranslationY() : super.getTranslationY();
    }

    @Override
    public void setTranslationY(float translationY) {
        if (AnimatorProxy.NEEDS_PROXY) {
            animatorProxy.setTranslationY(translationY);
        } else {
            super.setTranslationY(translationY);
        }
    }

}
