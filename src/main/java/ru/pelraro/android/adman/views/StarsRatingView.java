package ru.pelraro.android.adman.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Рейтинг в виде пяти звёзд: закрашенная часть соответствует рейтингу
 * (0..5), остальное серое. Stars are as tall as the view and evenly spread over its width with
 * starsPadding between them; the view's own padding is not used.
 */
public class StarsRatingView extends View {

    private static final int STARS = 5;

    private float rating;
    private int starsPadding;
    private Paint filledPaint;
    private Paint emptyPaint;
    private Path starPath = new Path();

    public StarsRatingView(Context context) {
        super(context);

        filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        filledPaint.setColor(Color.rgb(255, 176, 0));
        emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        emptyPaint.setColor(Color.rgb(200, 200, 200));
    }

    /**
     * Rating between 0 and 5; values outside are clamped.
     */
    public void setRating(float rating) {
        this.rating = Math.max(0f, Math.min(STARS, rating));
        invalidate();
    }

    /**
     * Gap between two stars in pixels.
     */
    public void setStarsPadding(int starsPadding) {
        this.starsPadding = starsPadding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float size = Math.min(getHeight(), (getWidth() - starsPadding * (STARS - 1)) / (float) STARS);
        if (size <= 0) {
            return;
        }

        for (int i = 0; i < STARS; i++) {
            float left = i * (size + starsPadding);
            buildStar(left, 0, size);
            float filled = Math.max(0f, Math.min(1f, rating - i));

            if (filled >= 1f) {
                canvas.drawPath(starPath, filledPaint);
            } else {
                canvas.drawPath(starPath, emptyPaint);
                if (filled > 0f) {
                    // part of the star, from its left edge, is filled
                    canvas.save();
                    canvas.clipRect(left, 0, left + size * filled, size);
                    canvas.drawPath(starPath, filledPaint);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Five-pointed star inscribed in the square at (left, top) with the given side.
     */
    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 2 + p * Math.PI / 5;
            float r = (p % 2 == 0) ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy - (float) (r * Math.sin(angle));
            if (p == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
