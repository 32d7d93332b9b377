/*
 * A single rating button drawn as an icon with its number laid over it. The view takes its size
 * from the icon, then at layout time stretches the icon over the whole box and places the number
 * in the lower part, with a font size tied to the box height. Selection set on this group reaches
 * both children through the platform's selected-state dispatch.
 */
package ru.lorrevio.client.ui.widget.diva;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.lorrevio.client.R;

public class RatingItemView extends ViewGroup{
    private final String tag = "RatingValueView";

    protected ImageView mImageView;
    protected TextView mTextView;
    protected int mRatingValue;

    public RatingItemView(Context context, int value) {
        super(context);
        mRatingValue = value;
        initViews(context);
    }

    private void initViews(Context context) {
        mImageView = new ImageView(getContext());
        // getImageResource is an overridable call made from the constructor, so an override runs
        // before its own class's fields are set.
        mImageView.setImageResource(getImageResource());

        mTextView = new TextView(context);
        mTextView.setText(String.valueOf(mRatingValue));
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mTextView.setTextColor(getResources().getColor(R.color.MambaWhiteTransparent90));

        addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mTextView);
    }

    /**
     * Override this method to specify different rating icon
     */
    protected int getImageResource() {
        return R.drawable.diva_vote_heart_enabled_selector;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabled state is forwarded so that the icon's drawable state follows the enabled flag.
        mImageView.setEnabled(enabled);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the icon is measured; its size, limited by the parent's specs, becomes this view's
        // size.
        mImageView.measure(widthMeasureSpec, heightMeasureSpec);
        int w = mImageView.getMeasuredWidth();
        int h = mImageView.getMeasuredHeight();
        int wSpec = resolveSize(w, widthMeasureSpec);
        int hSpec = resolveSize(h, heightMeasureSpec);
        setMeasuredDimension(wSpec, hSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        float textTopPercent = 0.29f;
        // For a box 100 px high, the number starts 29 px down with a text size of 25 px, which
        // keeps it in the lower part of the icon.
        int textTop = (int)(textTopPercent * h);

        float textSizePercent = 0.25f;
        int textSize = (int)(textSizePercent * h);

        mImageView.layout(0, 0, w, h);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTextView.layout(0, textTop, w, h);
    }
}
