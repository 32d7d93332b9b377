/*
 * A full-screen image view that chooses between a landscape and a portrait bitmap and draws it
 * from the top-left corner, scaled down only when it does not fit. setImages stores the bitmaps
 * and requests layout. onMeasure calls computeDrawRect with the offered size to choose
 * currentImage and fill srcRect and dstRect, then sizes the view to exactly dstRect. onDraw paints
 * from those rectangles, and a close button sits 10dp in from the top-right corner.
 */
package ru.pelraro.android.adman.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import ru.pelraro.android.adman.providers.FingerprintDataProvider;
import ru.pelraro.android.adman.views.controls.CloseButton;

public class FSView extends RelativeLayout {

    private Bitmap landscapeImage;
    private Bitmap portraitImage;
    private Bitmap currentImage;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Paint paint;
    private CloseButton closeButton;

    /**
     * Callers pass positive sizes only, so the aspect division cannot divide by zero. With both
     * images, a square or wider area takes the landscape one. A single image is used in either
     * orientation. With none, currentImage stays null and nothing is drawn.
     */
    private void computeDrawRect(int width, int height) {
        float aspect = ((float) width) / height;

        currentImage = null;

        if (landscapeImage != null && portraitImage != null) {
            // есть оба изображения - показываем в зависимости от ориентации
            currentImage = portraitImage;

            if (aspect >= 1.0f) {
                currentImage = landscapeImage;
            }
        } else if (landscapeImage != null) {
            currentImage = landscapeImage;
        } else if (portraitImage != null) {
            currentImage = portraitImage;
        }

        if (currentImage != null) {

            srcRect.set(0, 0, currentImage.getWidth(), currentImage.getHeight());

            // Example: a 1200x800 bitmap (aspect 1.5) in a 720x1280 area is too big. Since 1.5 >=
            // 0.5625 it takes the full width, and the height becomes 720/1.5 = 480.
            if (currentImage.getWidth() <= width && currentImage.getHeight() <= height) {
                dstRect.set(srcRect);
            } else {
                float bitmapAspect = ((float) currentImage.getWidth()) / currentImage.getHeight();
                if (bitmapAspect >= aspect) {
                    dstRect.set(0, 0, width, (int) (width / bitmapAspect));
                } else {
                    dstRect.set(0, 0, (int) (bitmapAspect * height), height);
                }
            }
        }
    }

    public CloseButton getCloseButton() {
        return closeButton;
    }

    public FSView(Context context) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);

        // This flag smooths the bitmap when drawBitmap scales it into a smaller dstRect.
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        closeButton = new CloseButton(context);
        closeButton.setVisibility(INVISIBLE);
        // отступ на 10dp от правого и верхнего краев
        float density = FingerprintDataProvider.getInstance().getDeviceParamsDataProvider().getDensity();
        float padding = 10f * density;
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = (int) padding;
        buttonParams.rightMargin = (int) padding;
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        addView(closeButton, buttonParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentImage != null) {
            canvas.drawBitmap(currentImage, srcRect, dstRect, paint);
        }

        // Children such as the close button are drawn after onDraw, so they appear above the
        // image.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);

        if (width > 0 && height > 0) {
            computeDrawRect(width, height);
            if (currentImage != null) {
                // dstRect starts at 0,0, so its right and bottom edges are the drawn width and
                // height.
                super.onMeasure(View.MeasureSpec.makeMeasureSpec(dstRect.right, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(dstRect.bottom, View.MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthSpec, heightSpec);
            }
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    public void setImages(Bitmap landscape, Bitmap portrait, boolean displayCloseButton) {
        landscapeImage = landscape;
        portraitImage = portrait;

        if (displayCloseButton) {
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(INVISIBLE);
        }

        // The draw rectangle is recomputed only during measuring, so new images appear only after
        // this relayout.
        requestLayout();
    }
}
