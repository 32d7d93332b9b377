/*
 * Sizes the frame by its width: whatever height the parent offers, the frame is measured exactly
 * as tall as it is wide plus its top padding.
 */
package ru.lorrevio.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ThumbnailFrameLayout extends FrameLayout
{
	public ThumbnailFrameLayout(Context context) {
		super(context);
	}

	public ThumbnailFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThumbnailFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// A 200px width with 10px top padding gives a 210px height; bottom padding is not added.
		int heightSize = widthSize + getPaddingTop();
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
