/*
 * A clickable row, built in code rather than inflated, that shows either a "previous comments"
 * label or a progress spinner in its place. showProgress and showLabel swap between the two, and
 * isProgressShown reads which one is visible from the spinner's visibility.
 */
package ru.lorrevio.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.widget.holo.TextViewHolo;

@Deprecated
public class CommentsLoadMoreView extends FrameLayout {

    private ProgressBar progressBar;
    private TextViewHolo label;

    public CommentsLoadMoreView(Context context) {
        this(context, null);
    }

    public CommentsLoadMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentsLoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The selector background gives the whole row its pressed-state feedback.
        setBackgroundResource(R.drawable.list_item_bg_selector);

        initViews();
    }

    private void initViews() {

        // Both children share this centered, wrap-content params object, so they occupy the same
        // spot and only visibility decides which one shows.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        label = new TextViewHolo(getContext());
        label.setTextColor(getResources().getColor(R.color.PhotoCommentsLoadMore));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setText(getContext().getString(R.string.previous_comments));
        label.setLayoutParams(layoutParams);

        progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(layoutParams);
        // Starts hidden, so the label is the initial state.
        progressBar.setVisibility(View.GONE);

        addView(label);
        addView(progressBar);
    }

    public void showProgress() {
        label.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showLabel() {
        progressBar.setVisibility(View.GONE);
        label.setVisibility(View.VISIBLE);
    }

    public boolean isProgressShown() {
        // True only while showProgress is the most recent of the two switching calls, since each
        // call sets the spinner's visibility.
        return progressBar.getVisibility()== View.VISIBLE;
    }
}
