package ru.lorrevio.client.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.lorrevio.client.R;

/**
 * Tab row for a ViewPager: one tab per page with the adapter's page title, a line under the
 * current tab that follows the swipe, and a tap on a tab opens its page. When the tabs are wider
 * than the strip, it scrolls to keep the current tab in view; when they are narrower, they share
 * the width.
 * <p>
 * The strip takes the pager's page change listener slot, so a screen that needs page changes
 * registers its listener here with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int UNDERLINE_HEIGHT_DP = 1;
    private static final int TAB_PADDING_DP = 12;
    private static final int TAB_TEXT_SIZE_SP = 14;
    private static final int UNDERLINE_COLOR = 0xFFCCCCCC;

    private final LinearLayout tabsContainer;
    private final LinearLayout.LayoutParams tabLayoutParams;
    private final PageListener pageListener = new PageListener();
    private final Paint indicatorPaint = new Paint();
    private final Paint underlinePaint = new Paint();

    private final int indicatorHeight;
    private final int underlineHeight;
    private final int tabPadding;
    private final int tabTextColor;

    /**
     * Icon resources by tab position. A tab with an icon shows the icon instead of its title and
     * keeps it when the tabs are rebuilt.
     */
    private final SparseIntArray tabIcons = new SparseIntArray();

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;

    private int tabCount;
    /**
     * Page under the left edge during a swipe, used to draw the indicator.
     */
    private int currentPosition = 0;
    /**
     * Page whose tab is in the selected state.
     */
    private int selectedPosition = 0;
    private float currentPositionOffset = 0f;
    private int lastScrollX = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dpToPx(INDICATOR_HEIGHT_DP);
        underlineHeight = dpToPx(UNDERLINE_HEIGHT_DP);
        tabPadding = dpToPx(TAB_PADDING_DP);
        tabTextColor = ContextCompat.getColor(context, R.color.TabTextColor);

        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.HoloBlueDark));
        underlinePaint.setStyle(Paint.Style.FILL);
        underlinePaint.setColor(UNDERLINE_COLOR);

        // Tabs narrower than the strip share the spare width through the weight; wider ones keep
        // their size and the strip scrolls.
        tabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Binds the strip to the pager and builds the tabs from its adapter, which must be set first.
     * Calling it again after the adapter was replaced rebuilds the tabs.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.setOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Receives the pager's page changes after the strip has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the adapter's current pages and titles, for example after
     * PagerAdapter.notifyDataSetChanged. Text colours set with setTabTextColor are reset.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();

        for (int i = 0; i < tabCount; i++) {
            tabsContainer.addView(createTab(i), i, tabLayoutParams);
        }

        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        currentPositionOffset = 0f;
        updateSelectedTab();

        // Scrolling needs the tab widths, which exist only after the next layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    public int getTabsCount() {
        return tabCount;
    }

    /**
     * Shows the icon on the tab at the position instead of its title. It is kept through later
     * rebuilds of the tabs.
     */
    public void setTabIcon(int position, int iconResId) {
        tabIcons.put(position, iconResId);
        if (position < tabsContainer.getChildCount()) {
            tabsContainer.removeViewAt(position);
            tabsContainer.addView(createTab(position), position, tabLayoutParams);
            updateSelectedTab();
        }
    }

    /**
     * Colours the title of one tab, for example to mark a folder with unread messages. A tab that
     * shows an icon, or a position without a tab, is left as it is.
     */
    public void setTabTextColor(int position, int color) {
        View tab = tabsContainer.getChildAt(position);
        if (tab instanceof TextView) {
            ((TextView) tab).setTextColor(color);
        }
    }

    private View createTab(final int position) {
        final View tab;
        int iconResId = tabIcons.get(position, 0);
        if (iconResId != 0) {
            ImageView iconTab = new ImageView(getContext());
            iconTab.setImageResource(iconResId);
            iconTab.setScaleType(ImageView.ScaleType.CENTER);
            tab = iconTab;
        } else {
            TextView textTab = new TextView(getContext());
            CharSequence title = pager.getAdapter().getPageTitle(position);
            textTab.setText(title);
            textTab.setGravity(Gravity.CENTER);
            textTab.setSingleLine();
            textTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
            textTab.setTextColor(tabTextColor);
            tab = textTab;
        }
        tab.setFocusable(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setBackgroundResource(R.drawable.background_tab);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        return tab;
    }

    /**
     * Only the tab of the current page is in the selected state, which the tab background shows.
     */
    private void updateSelectedTab() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == selectedPosition);
        }
    }

    /**
     * Scrolls so that the tab at the position, moved by offset pixels, sits at the left edge
     * shifted by one tab padding; the first tab always shows from the start.
     */
    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= tabPadding * 4;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }

        final int height = getHeight();

        // The underline spans all tabs; the indicator sits over it under the current tab.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, underlinePaint);

        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // During a swipe the indicator moves and resizes towards the next tab in step with the
        // page offset.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1
                && currentPosition + 1 < tabsContainer.getChildCount()) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }

        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;

            if (position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();

            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }

            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateSelectedTab();
            invalidate();

            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
