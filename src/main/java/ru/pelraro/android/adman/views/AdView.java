/*
 * Sizes a banner container to fit the space its parent offers while keeping the banner's
 * proportions. setDesiredSize stores the banner's natural size and derives its width-to-height
 * ratio. onMeasure reads that ratio: it keeps the natural size when it fits, or shrinks to the
 * largest box of the same ratio that fits. Children are then measured with exact specs; with no
 * ratio the view fills the offered space.
 */
package ru.pelraro.android.adman.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Вью для баннера, которая вписывает его в доступное место с сохранением пропорций
 */

public class AdView extends RelativeLayout {

    private int desiredWidth = 0;
    private int desiredHeight = 0;

    private float aspectRatio = 0f;

    public AdView(Context context) {
        super(context);
    }

    public int getDesiredHeight() {
        return desiredHeight;
    }

    public int getDesiredWidth() {
        return desiredWidth;
    }

    @Override
    protected void onMeasure(int x, int y) {

        int width = View.MeasureSpec.getSize(x);
        int height = View.MeasureSpec.getSize(y);

        // Example: a desired 320x50 (ratio 6.4) offered 300x400 does not fit. The parent ratio
        // 0.75 is not above 6.4, so the width stays 300 and the height becomes (int)(300/6.4) =
        // 46.
        if (aspectRatio > 0.0f && width > 0 && height > 0) {
            float parentAspectRatio = ((float) width) / height;
            int newWidth = desiredWidth;
            int newHeight = desiredHeight;
            if (newWidth > width || newHeight > height) {
                if (parentAspectRatio > aspectRatio) {
                    newWidth = (int) (height * aspectRatio);
                    newHeight = height;
                } else {
                    newWidth = width;
                    newHeight = (int) (width / aspectRatio);
                }
            }

            super.onMeasure(View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY));

        } else if (width > 0 && height > 0) {
            // With no ratio set but a known size, the view takes the whole offered area exactly.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(x, y);
        }
    }

    /**
     * A non-positive width or height resets the ratio to 0, which makes onMeasure fill the offered
     * space instead of fitting a shape.
     */
    public void setDesiredSize(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;

        if (desiredWidth > 0 && desiredHeight > 0) {
            aspectRatio = ((float) desiredWidth) / desiredHeight;
        } else {
            aspectRatio = 0f;
        }
    }
}
