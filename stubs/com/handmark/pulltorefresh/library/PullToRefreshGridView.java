/*
 * Stand-in for Chris Banes' pull-to-refresh GridView (com.handmark.pulltorefresh, not served).
 * Written from the app's callers only: a small working replacement wrapping a GridView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView that can be pulled at both ends to refresh. GridView attributes of the layout tag
 * (android:numColumns, android:columnWidth, spacings...) apply to the wrapped GridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        this(context, null);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        // The tag's id stays with this wrapper.
        gridView.setId(android.R.id.list);
        return gridView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        GridView gridView = getRefreshableView();
        if (isEmpty(gridView)) {
            return true;
        }
        View first = gridView.getChildAt(0);
        return gridView.getFirstVisiblePosition() == 0 && first != null
                && first.getTop() >= gridView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        GridView gridView = getRefreshableView();
        if (isEmpty(gridView)) {
            return true;
        }
        View last = gridView.getChildAt(gridView.getChildCount() - 1);
        return gridView.getLastVisiblePosition() == gridView.getAdapter().getCount() - 1 && last != null
                && last.getBottom() <= gridView.getHeight() - gridView.getPaddingBottom();
    }

    private static boolean isEmpty(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        return adapter == null || adapter.isEmpty();
    }
}
