/*
 * A vertically scrolling list of showcase banner rows that reports each row once, the first time
 * at least half of it is visible. setSection rebuilds the rows from a section and skips excluded
 * banners. checkVisibleBanners runs on attach, on every global layout and on every scroll. It
 * marks newly seen rows with setViewed and hands them to the BannerLayoutListener in one batch.
 * Row clicks pass through this class to the banner click listener.
 */
package ru.pelraro.android.adman.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.android.adman.models.banners.Banner;
import ru.pelraro.android.adman.models.banners.ShowcaseBanner;
import ru.pelraro.android.adman.models.sections.Section;
import ru.pelraro.android.adman.models.sections.ShowcaseSection;
import ru.pelraro.android.adman.providers.FingerprintDataProvider;

public class ShowcaseSectionLayout extends ScrollView
        implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {

    private ViewTreeObserver viewTreeObserver;

    public interface BannerLayoutListener {
        void onBannersShown(List<Banner> bannerList);
    }

    private ShowcaseSection section;
    private LinearLayout bannerContainer;
    private OnClickListener bannerClickListener;
    private BannerLayoutListener layoutListener;

    /**
     * Example: a 200 px row with 120 px on screen has a visible rect of 120 px, which is at least
     * 100, so it is reported. With only 80 px showing it is not. The hitRect comparison lets a row
     * taller than this view get past the first test.
     */
    private void checkVisibleBanners() {
        Rect visibleRect = new Rect();

        Rect hitRect = new Rect();
        getHitRect(hitRect);

        List<Banner> viewedBanners = new ArrayList<Banner>();

        // Every child is cast to ShowcaseBannerView, so the container must hold only rows added by
        // setSection.
        for (int i = 0; i < bannerContainer.getChildCount(); ++i) {
            ShowcaseBannerView child = (ShowcaseBannerView) bannerContainer.getChildAt(i);
            // view is considered viewed if it is visible for at least half of
            // its height
            if (!child.isViewed() && (child.getLocalVisibleRect(visibleRect) || (hitRect.height() < child.getHeight()))
                    && visibleRect.height() >= child.getHeight() / 2) {
                child.setViewed(true);
                viewedBanners.add(child.getBanner());
            }
        }

        // Nothing is sent when no new rows were seen or no listener is set. Rows already marked
        // are skipped above, so each row object is reported at most once.
        if ((viewedBanners.size() > 0) && (layoutListener != null)) {
            layoutListener.onBannersShown(viewedBanners);
        }
    }

    private void initViews(Context context) {
        bannerContainer = new LinearLayout(context);
        // ScrollView takes a single child, so all rows go into this container rather than into the
        // scroll view itself.
        addView(bannerContainer, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        bannerContainer.setOrientation(LinearLayout.VERTICAL);
        bannerContainer.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This gives rows a first check at attach time; the global layout listener repeats the
        // check once sizes are known.
        checkVisibleBanners();

        // The observer is kept so removeBanners and onDetachedFromWindow unregister on the same
        // one. isAlive is checked because a dead observer throws on add or remove.
        viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if ((viewTreeObserver != null) && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeGlobalOnLayoutListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // обрабатываем только баннеры
        if ((v instanceof ShowcaseBannerView) && (bannerClickListener != null)) {
            bannerClickListener.onClick(v);
        }
    }

    @Override
    public void onGlobalLayout() {
        checkVisibleBanners();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkVisibleBanners();
    }

    /**
     * Clears the rows and stops layout-triggered checks. Scrolling still calls
     * checkVisibleBanners, which then finds no rows.
     */
    public void removeBanners() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (viewTreeObserver != null) {
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeGlobalOnLayoutListener(this);
            }
        }
    }

    public void setBannerClickListener(OnClickListener listener) {
        bannerClickListener = listener;
    }

    public void setBannerLayoutListener(BannerLayoutListener listener) {
        layoutListener = listener;
    }

    /**
     * sct must be a ShowcaseSection or the cast fails. Excluded banners are matched with contains,
     * which compares by equals. Each row gets a bottom margin of 1dp rounded to pixels (2 px at
     * density 2), and the light gray container shows through these gaps as dividers.
     */
    public void setSection(Section sct, Banner[] excluded) {
        section = (ShowcaseSection) sct;
        bannerContainer.removeAllViews();
        float density =
                FingerprintDataProvider.getInstance().getDeviceParamsDataProvider().getDensity();
        int dividerSize = (int) (density * 1.0f + 0.5f);
        List<Banner> excludedBannersList = new ArrayList<Banner>();
        // With a null or empty array the list stays empty, so no banner is skipped.
        if ((excluded != null) && (excluded.length > 0)) {
            excludedBannersList = Arrays.asList(excluded);
        }
        for (ShowcaseBanner banner : section.getBanners()) {
            if (!excludedBannersList.contains(banner)) {
                ShowcaseBannerView bannerView = new ShowcaseBannerView(banner, this.section, getContext());
                bannerView.setOnClickListener(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = dividerSize;

                bannerContainer.addView(bannerView, params);
            }
        }
    }

    public ShowcaseSectionLayout(Context context) {
        super(context);
        // This has to run first, since setSection and checkVisibleBanners use bannerContainer
        // without a null check.
        initViews(context);
        setVerticalFadingEdgeEnabled(false);
        setBackgroundColor(Color.WHITE);
    }
}
