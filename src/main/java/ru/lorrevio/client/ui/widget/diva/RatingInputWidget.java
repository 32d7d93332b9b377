/*
 * A horizontal row of numbered rating buttons: setMaxRating rebuilds one button per value starting
 * from 1, a click reports that button's value to the listener, and setRating and setEnabled push
 * selection and enabled state to every button. Buttons exist only after setMaxRating has run; the
 * layout preview calls it from setup.
 */
package ru.lorrevio.client.ui.widget.diva;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.lorrevio.client.R;

public class RatingInputWidget extends LinearLayout {

    public interface OnRatingSelectListener {
        void onRatingSelect(int value);
    }

    private int maxRating = 5;
    private OnRatingSelectListener listener;

    public RatingInputWidget(Context context) {
        super(context);
        setup();
    }

    public RatingInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        setOrientation(HORIZONTAL);
        if (isInEditMode()) {
            setMaxRating(5);
        }
    }

    public void setMaxRating(int maxValue) {
        maxRating = maxValue;
        populateButtons();
    }

    private void populateButtons() {
        // Old buttons are removed first, so repeated calls rebuild the row instead of adding to
        // it.
        removeAllViews();
        for (int i = 0; i < maxRating; i++) {
            // Values start at 1, so with a maximum of 5 the buttons carry 1 to 5, and a click on
            // the third one reports 3.
            final int ratingTag = i + 1;
            RatingItemView btn = new RatingItemView(getContext(), ratingTag);
            setRatingTag(btn, ratingTag);
            addView(btn, createButtonParams(i));
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClicked(v);
                }
            });
            // In the layout preview the first four buttons appear selected.
            if (isInEditMode() && i < 4) {
                btn.setSelected(true);
            }
        }
    }

    private void onButtonClicked(View v) {
        int rating = getRatingTag(v);
        if (listener != null) {
            listener.onRatingSelect(rating);
        }
    }

    private int getRatingTag(View view) {
        // This unboxes the Integer that setRatingTag stored; populateButtons gives every child
        // one.
        return (Integer)view.getTag();
    }

    private void setRatingTag(View view, int value) {
        view.setTag(value);
    }

    public void setRating(int value) {
        for (int i = 0; i < getChildCount(); i++) {
            RatingItemView btn = (RatingItemView)getChildAt(i);
            // Selection goes by index: a value of 3 selects indexes 0 to 2, and 0 or any negative
            // value selects none.
            btn.setSelected(i < value);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The casts assume that populateButtons is the only source of children.
        for (int i = 0; i < getChildCount(); i++) {
            RatingItemView btn = (RatingItemView)getChildAt(i);
            btn.setEnabled(enabled);
        }
    }

    public void clearInput() {
        // Any value below 1 clears the row; -1 takes the same path as 0.
        setRating(-1);
    }

    /**
     * This receives the zero-based index, not a rating, so the first button gets no margin and
     * each later button gets margin_7 on its left.
     */
    private LayoutParams createButtonParams(int ratingValue) {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (ratingValue >= 1) {
            int margin = (int)getResources().getDimension(R.dimen.margin_7);
            lp.setMargins(margin, 0, 0, 0);
        }
        return lp;
    }

    public void setListener(OnRatingSelectListener listener) {
        this.listener = listener;
    }
}
