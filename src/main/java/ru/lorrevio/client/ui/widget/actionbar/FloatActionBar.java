/*
 * An abstract frame that holds a context action panel: construction calls setLayouts, which has
 * the subclass inflate its default panel, and subclasses may record the views they inflated
 * through the two setters.
 */
package ru.lorrevio.client.ui.widget.actionbar;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Панель управления с контекстными операциями
 */
public abstract class FloatActionBar extends FrameLayout {

    protected final String TAG = getClass().getSimpleName();

    private View defaultLayout;
    private View editModeLayout;

    public FloatActionBar(Context context, boolean editableMode) {
        super(context);
        // This runs the subclass inflate hook while the base constructor is still running, before
        // subclass field initializers, so overrides must not rely on their own fields.
        setLayouts();
    }

    protected void setLayouts() {
        inflateDefaultLayout();
    }

    protected void setDefaultLayout(View layout) {
        defaultLayout = layout;
    }

    protected void setEditModeLayout(View layout) {
        editModeLayout = layout;
    }

    protected abstract void inflateDefaultLayout();
    protected abstract void inflateEditModeLayout();
}
