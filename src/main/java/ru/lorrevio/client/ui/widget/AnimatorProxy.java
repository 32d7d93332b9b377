package ru.lorrevio.client.ui.widget;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Alpha and translation for views on platforms without View.setAlpha/setTranslationX (before API
 * 11). The proxy is attached to its view as a never-ending animation, and every transformation
 * pass applies the stored values. NineViewGroup uses it only when NEEDS_PROXY is set; on newer
 * platforms the view's own properties are used and no proxy is created.
 */
public final class AnimatorProxy extends Animation {

    /**
     * True when the platform has no alpha and translation properties on View.
     */
    public static final boolean NEEDS_PROXY = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

    /**
     * One proxy per view, so repeated wrap calls share the stored values.
     */
    private static final WeakHashMap<View, AnimatorProxy> PROXIES = new WeakHashMap<View, AnimatorProxy>();

    private final WeakReference<View> viewRef;

    private float alpha = 1f;
    private float translationX;
    private float translationY;

    /**
     * Returns the proxy of the view, creating it on first use. A proxy that is no longer the view's
     * animation (for example after clearAnimation) is attached again.
     */
    public static AnimatorProxy wrap(View view) {
        AnimatorProxy proxy = PROXIES.get(view);
        if (proxy == null) {
            proxy = new AnimatorProxy(view);
            PROXIES.put(view, proxy);
        } else if (view.getAnimation() != proxy) {
            view.setAnimation(proxy);
        }
        return proxy;
    }

    private AnimatorProxy(View view) {
        // Zero duration with fillAfter keeps the transformation applied after the first pass.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            this.translationX = translationX;
            invalidateAround();
        }
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            this.translationY = translationY;
            invalidateAround();
        }
    }

    /**
     * A moved view leaves its old area dirty, so the parent is redrawn as well as the view.
     */
    private void invalidateAround() {
        View view = viewRef.get();
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                ((View) parent).invalidate();
            }
            view.invalidate();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = viewRef.get();
        if (view != null) {
            t.setAlpha(alpha);
            Matrix matrix = t.getMatrix();
            matrix.reset();
            matrix.postTranslate(translationX, translationY);
        }
    }
}
