/*
 * Wraps the support ViewPager so that swiping can be turned off in code. When paging is disabled,
 * it claims every touch and doesn't pass it to the pager, so neither the pager nor its children
 * react.
 */
package ru.lorrevio.client.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Кастомный ViewPager с возможностью запрещать свайпинг на программном уровне.
 */
public class MambaViewPager extends ViewPager {

    private boolean pagingEnabled;

    public MambaViewPager(Context context) {
        super(context);
        pagingEnabled = true;
    }

    public MambaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // If there is no adapter or no pages, the touch is refused, which leaves it to the parent
        // views.
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            return false;
        }
        return pagingEnabled ? super.onInterceptTouchEvent(ev) : true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            return false;
        }
        return pagingEnabled ? super.onTouchEvent(event) : true;
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
