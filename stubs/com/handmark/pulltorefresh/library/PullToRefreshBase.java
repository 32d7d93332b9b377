/*
 * Stand-in for Chris Banes' pull-to-refresh library base view (com.handmark.pulltorefresh, not
 * served). Written from the app's callers only: a small working replacement on LinearLayout.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Wraps a scrolling view. Dragging down while it shows its first row, or up while it shows its
 * last, by more than PULL_DISTANCE_DIP starts a refresh: a progress indicator shows at that end
 * and the OnRefreshListener2 is told which end was pulled. The indicator stays, and further pulls
 * are ignored, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private static final int PULL_DISTANCE_DIP = 64;

    /** Told which end of the view was pulled. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final ProgressBar startIndicator;
    private final ProgressBar endIndicator;
    private final int touchSlop;
    private final float pullDistance;

    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing;
    private float downY;
    /** 1 while pulling down from the start, -1 while pulling up from the end, else 0. */
    private int pullDirection;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_DISTANCE_DIP,
                getResources().getDisplayMetrics());

        startIndicator = createIndicator(context);
        refreshableView = createRefreshableView(context, attrs);
        endIndicator = createIndicator(context);
        addView(startIndicator);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(endIndicator);
    }

    /**
     * Makes the wrapped view.
     *
     * @param attrs the attributes of this view's layout tag
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** @return whether the wrapped view shows its first row at the top */
    protected abstract boolean isReadyForPullStart();

    /** @return whether the wrapped view shows its last row at the bottom */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    /** Ends the refresh: hides the indicator and accepts pulls again. */
    public void onRefreshComplete() {
        refreshing = false;
        startIndicator.setVisibility(GONE);
        endIndicator.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (onRefreshListener == null || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && isReadyForPullStart()) {
                    pullDirection = 1;
                } else if (dy < -touchSlop && isReadyForPullEnd()) {
                    pullDirection = -1;
                }
                break;
            default:
                break;
        }
        return pullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pullDirection == 0) {
            return false;
        }
        float pulled = (event.getY() - downY) * pullDirection;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The wrapped view follows the finger at half speed.
                refreshableView.setTranslationY(Math.max(0f, pulled) * pullDirection / 2f);
                break;
            case MotionEvent.ACTION_UP:
                refreshableView.setTranslationY(0f);
                int direction = pullDirection;
                pullDirection = 0;
                if (pulled >= pullDistance) {
                    startRefresh(direction);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                refreshableView.setTranslationY(0f);
                pullDirection = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private void startRefresh(int direction) {
        refreshing = true;
        if (direction > 0) {
            startIndicator.setVisibility(VISIBLE);
            onRefreshListener.onPullDownToRefresh(this);
        } else {
            endIndicator.setVisibility(VISIBLE);
            onRefreshListener.onPullUpToRefresh(this);
        }
    }

    private static ProgressBar createIndicator(Context context) {
        ProgressBar indicator = new ProgressBar(context);
        indicator.setIndeterminate(true);
        indicator.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        indicator.setLayoutParams(params);
        return indicator;
    }
}
