/*
 * An ImageView that can turn itself square while measuring, and that draws an optional overlay
 * drawable from a styled attribute on top of the image. The overlay's bounds, state and visibility
 * follow the view's own. On platforms below API 14, swapping in an image with the same intrinsic
 * size skips one layout pass: setImageDrawable sets a flag that the next requestLayout reads and
 * clears.
 */
package ru.lorrevio.client.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import ru.lorrevio.client.R;

public class ThumbnailImageView extends ImageView
{
    private final int aspectMode;
    private final Drawable overlayDrawable;
    private Rect drawableBounds;
    private boolean suppressLayout = false;

    public ThumbnailImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ThumbnailImageView, defStyle, 0);
        try {
            // Index 1 holds the aspect mode and defaults to 1; index 0 holds the overlay.
            aspectMode = typedArray.getInt(1, 1);
            overlayDrawable = typedArray.getDrawable(0);
            if (overlayDrawable != null) {
                // The view becomes the overlay's callback, and verifyDrawable accepts it, so the
                // overlay's invalidations redraw this view.
                overlayDrawable.setCallback(this);
                // The rect exists only when there is an overlay, and every use of it sits behind
                // the same null check.
                drawableBounds = new Rect();
            }
        } finally {
            if (typedArray != null) {
                // Recycling happens in finally, so the array is returned to its pool even if
                // reading an attribute throws.
                typedArray.recycle();
            }
        }
    }

    public ThumbnailImageView(Context context) {
        this(context, null);
    }

    public ThumbnailImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Mode 1 keeps the measured size; 3 makes the view square by its height, any other by its width.
        if (aspectMode != 1) {
            int measuredValue;
            if (aspectMode == 3) {
                measuredValue = getMeasuredHeight();
            } else {
                measuredValue = getMeasuredWidth();
            }
            int measureSpec = MeasureSpec.makeMeasureSpec(measuredValue, MeasureSpec.EXACTLY);
            // The same exact spec is used for both sides, so a 120px-wide view in width mode is
            // remeasured as 120x120.
            super.onMeasure(measureSpec, measureSpec);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if(Build.VERSION.SDK_INT < 14)
        {
            Drawable oldDrawable = getDrawable();
            if (oldDrawable != null && oldDrawable != drawable) {
                int oldWidth = oldDrawable.getIntrinsicWidth();
                int oldHeight = oldDrawable.getIntrinsicHeight();
                int newWidth = drawable != null ? drawable.getIntrinsicWidth() : -1;
                int newHeight = drawable != null ? drawable.getIntrinsicHeight() : -1;
                // A 64x64 image replaced by another 64x64 image sets the flag. A null new drawable
                // counts as -1 by -1.
                suppressLayout = oldWidth == newWidth && oldHeight == newHeight;
            }
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void requestLayout() {
        if (!suppressLayout) {
            super.requestLayout();
        }
        // The flag is cleared on every call, so it swallows at most one request: the first one
        // after it was set.
        suppressLayout = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (overlayDrawable != null) {
            // The overlay covers the whole view and ignores padding.
            drawableBounds.set(0, 0, w, h);
            overlayDrawable.setBounds(drawableBounds);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayDrawable != null) {
            // The overlay is drawn after super, so it sits above the image.
            overlayDrawable.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == overlayDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (overlayDrawable != null && overlayDrawable.isStateful()) {
            overlayDrawable.setState(getDrawableState());
        }
        // The view is invalidated even when there is no stateful overlay.
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (overlayDrawable != null) {
            // Passing false as the second argument leaves the overlay's animation where it was
            // rather than restarting it.
            overlayDrawable.setVisible(visibility == View.VISIBLE, false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (overlayDrawable != null) {
            overlayDrawable.setVisible(getVisibility() == View.VISIBLE, false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (overlayDrawable != null) {
            // A detached view is never visible, so the overlay is told it is hidden, whatever the
            // view's visibility flag says.
            overlayDrawable.setVisible(false, false);
        }
    }
}
