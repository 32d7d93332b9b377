package ru.lorrevio.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays interest tags out left to right and wraps to a new row when the next tag does not fit.
 * Tags keep their own measured size; a fixed gap separates them horizontally and vertically.
 */
public class InterestsFlowLayout extends ViewGroup {

    /**
     * Gap between tags, in dp.
     */
    private static final int SPACING_DP = 8;

    private final int spacing;

    public InterestsFlowLayout(Context context) {
        this(context, null);
    }

    public InterestsFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterestsFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        spacing = Math.round(SPACING_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Without a width limit everything goes on one row.
        final int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int rowWidth = 0;
        int rowHeight = 0;
        int widestRow = 0;
        int totalHeight = 0;
        boolean firstRow = true;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild takes the padding off the given width, so a tag may be as wide as the
            // row, never wider. Rows grow downwards without a height limit.
            measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            if (rowWidth > 0 && rowWidth + spacing + childWidth > maxRowWidth) {
                // Closes the current row and starts a new one with this tag.
                widestRow = Math.max(widestRow, rowWidth);
                totalHeight += (firstRow ? 0 : spacing) + rowHeight;
                firstRow = false;
                rowWidth = childWidth;
                rowHeight = childHeight;
            } else {
                rowWidth += (rowWidth > 0 ? spacing : 0) + childWidth;
                rowHeight = Math.max(rowHeight, childHeight);
            }
        }
        if (rowWidth > 0) {
            widestRow = Math.max(widestRow, rowWidth);
            totalHeight += (firstRow ? 0 : spacing) + rowHeight;
        }

        final int width = resolveSize(widestRow + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        final int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int left = getPaddingLeft();
        final int right = r - l - getPaddingRight();

        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            // Same wrapping rule as onMeasure, so the rows match the measured height.
            if (x > left && x + childWidth > right) {
                x = left;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + spacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Tags are added without layout params, so each wraps its content.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
