/*
 * Builds one list row for a showcase banner entirely in code. The row has a pressed-state gradient
 * background and the banner icon on the left. Depending on the data it adds a notification bubble
 * over the icon, a coins badge and a status icon on the right, a title and description, and a star
 * rating with a vote count. The screen density is read once; every size is converted from dp with
 * it, and it also decides whether HD or regular icon URLs are loaded. viewed is a flag set by the
 * owning list, and removeNotification removes the bubble later.
 */
package ru.pelraro.android.adman.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelraro.android.adman.models.IconStatus;
import ru.pelraro.android.adman.models.banners.ShowcaseBanner;
import ru.pelraro.android.adman.models.sections.ShowcaseSection;
import ru.pelraro.android.adman.providers.FingerprintDataProvider;

public class ShowcaseBannerView extends RelativeLayout {

    private int textColor = Color.rgb(36, 36, 36);
    private ShowcaseBanner banner;
    private ShowcaseSection section;
    private float density;
    private CacheImageView notificationIcon;

    /**
     * Starts false and changes only through setViewed, so the owning list decides when the row
     * counts as seen.
     */
    private boolean viewed = false;

    public ShowcaseBannerView(ShowcaseBanner banner, ShowcaseSection section, Context context) {
        super(context);
        this.banner = banner;
        this.section = section;
        density = FingerprintDataProvider.getInstance().getDeviceParamsDataProvider().getDensity();

        buildLayout(density);
    }

    /**
     * Rounds to the nearest pixel. At density 1.5, 53dp gives 79.5 + 0.5 = 80.0, so 80 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * The density parameter is used only by the margins computed inline below; dpToPx reads the
     * field, which holds the same value.
     */
    private void buildLayout(float density) {

        int verticalPadding = dpToPx(18);
        int horizontalPadding = dpToPx(14);
        int iconSize = dpToPx(53);

        GradientDrawable defaultGradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{-1, -1052689});
        GradientDrawable selectedGradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{-1903365, -3806472});

        // StateListDrawable uses the first state that matches. The pressed gradient must therefore
        // be added before the WILD_CARD entry, which matches every state.
        StateListDrawable abrack = new StateListDrawable();
        abrack.addState(new int[]{android.R.attr.state_pressed}, selectedGradient);
        abrack.addState(StateSet.WILD_CARD, defaultGradient);

        this.setBackgroundDrawable(abrack);

        // The icon cell includes its padding on both sides. At density 2 it is 106+28+28 = 162 px
        // wide and 106+36+36 = 178 px tall, leaving the image a 106 px square.
        LayoutParams params = new LayoutParams(iconSize + horizontalPadding + horizontalPadding, iconSize + verticalPadding + verticalPadding);
        CacheImageView image = new CacheImageView(getContext());
        String iconUrl = isHdDensity() ? banner.getIconHDUrl() : banner.getIconUrl();
        image.setImageUrl(iconUrl);
        image.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        addView(image, params);

        if (banner.isHasNotification()) {
            // Rounded the same way as dpToPx. The 20dp bubble at 57dp left and 10dp top spans
            // 57–77dp across and 10–30dp down, overlapping the upper-right corner of the icon
            // (14–67dp across, 18–71dp down).
            int iconSizeInt = (int) (20 * density + 0.5f);
            notificationIcon = new CacheImageView(getContext());
            String notificationUrl = isHdDensity() ? section.getBubbleIconHDUrl() : section.getBubbleIconUrl();
            notificationIcon.setImageUrl(notificationUrl);
            LayoutParams notificationParams = new LayoutParams(iconSizeInt, iconSizeInt);
            notificationParams.leftMargin = dpToPx(57);
            notificationParams.topMargin = dpToPx(10);
            notificationIcon.setLayoutParams(notificationParams);
            addView(notificationIcon);
        }

        // A coin count of zero means no badge. Otherwise the badge is a rounded box the size of
        // the icon, pinned right with the icon's padding, holding the count above a 20dp coin
        // image.
        if (banner.getCoins() != 0) {
            int radius = dpToPx(6);
            // RoundRectShape takes an x and y radius for each of the four corners, which is why
            // there are eight values.
            float[] radiuses = { radius, radius, radius, radius, radius, radius, radius, radius };
            ShapeDrawable rounded = new ShapeDrawable(new RoundRectShape(radiuses, null, null));
            rounded.getPaint().setColor(banner.getCoinsIconBgColor());
            int paddingRight = horizontalPadding;
            LayoutParams containerParams = new LayoutParams(iconSize, iconSize);
            containerParams.addRule(ALIGN_PARENT_RIGHT);
            containerParams.rightMargin = paddingRight;
            containerParams.topMargin = verticalPadding;
            LinearLayout linerLayout = new LinearLayout(getContext());
            linerLayout.setBackgroundDrawable(rounded);
            linerLayout.setOrientation(LinearLayout.VERTICAL);
            addView(linerLayout, containerParams);

            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(this.getContext());
            textView.setTypeface(Typeface.SANS_SERIF);
            textView.setPadding(0, dpToPx(10), 0, dpToPx(2));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            textView.setTextColor(banner.getCoinsIconTextColor());
            textView.setText(Integer.toString(banner.getCoins()));
            textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            linerLayout.addView(textView, textLayoutParams);

            LinearLayout.LayoutParams coinLayoutParams = new LinearLayout.LayoutParams(dpToPx(20), dpToPx(20));
            CacheImageView coinView = new CacheImageView(getContext());
            String coinIconUrl = isHdDensity() ? banner.getCoinsIconHDUrl() : banner.getCoinsIconUrl();
            coinView.setImageUrl(coinIconUrl);
            coinLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            linerLayout.addView(coinView, coinLayoutParams);
        }

        // When the section returns no icon for this status, no status view is added.
        IconStatus icon = section.getIconStatus(banner.getStatus());
        if (icon != null) {
            LayoutParams statusParams = new LayoutParams(iconSize, iconSize);
            // Unlike the coins badge it has no margins, so it sits flush in the top-right corner.
            statusParams.addRule(ALIGN_PARENT_TOP);
            statusParams.addRule(ALIGN_PARENT_RIGHT);
            CacheImageView statusView = new CacheImageView(getContext());
            String statusIconUrl = isHdDensity() ? icon.getIconHDUrl() : icon.getIconUrl();
            statusView.setImageUrl(statusIconUrl);
            addView(statusView, statusParams);
        }

        String bannerTitle = banner.getTitle();
        // Null texts become empty strings, so both TextViews are still added and the BELOW rules
        // that point at their ids still resolve.
        String title = (bannerTitle == null) ? "" : bannerTitle;

        TextView titleView = new TextView(getContext());
        titleView.setTypeface(Typeface.SANS_SERIF);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        titleView.setTextColor(textColor);
        titleView.setText(title);

        // The 67dp right padding keeps long titles clear of the badge area on the right.
        titleView.setPadding(0, 0, dpToPx(67), 0);
        // These ids exist only to anchor RelativeLayout rules between siblings in this row: title
        // 3, description 1, stars 2. They must stay distinct from one another.
        int textTitleId = 3;
        titleView.setId(textTitleId);

        LayoutParams hParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 91dp matches the icon cell: 14 + 53 + 14 = 81dp, plus a 10dp gap.
        hParams.leftMargin = dpToPx(91); // icon width + margin
        hParams.rightMargin = (int) (15 * density + 0.5f);
        hParams.topMargin = (int) (13 * density + 0.5f);
        titleView.setLayoutParams(hParams);
        addView(titleView);

        String desc = banner.getDescription();
        String description = (desc == null) ? "" : desc;

        TextView descriptionView = new TextView(getContext());
        descriptionView.setTypeface(Typeface.SANS_SERIF);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        descriptionView.setTextColor(textColor);
        descriptionView.setText(description);

        LayoutParams descParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descParams.leftMargin = dpToPx(91); // icon width + margin
        descParams.addRule(BELOW, textTitleId);
        int textDescId = 1;
        descriptionView.setId(textDescId);
        if ((icon != null) || (banner.getCoins() != 0)) {
            // leave room for the status or coins icon on the right
            int space = 70;
            descriptionView.setPadding(0, 0, dpToPx(space), 0);
        }
        descriptionView.setLayoutParams(descParams);
        addView(descriptionView);

        // A rating of exactly 0 counts as no rating, and the vote count is hidden along with the
        // stars.
        if (banner.getRating() != 0f) {
            int starsHeight = dpToPx(12);
            int starsWidth = dpToPx(73);
            LayoutParams starParams = new LayoutParams(starsWidth, starsHeight);
            starParams.addRule(BELOW, textDescId);
            starParams.leftMargin = dpToPx(91); // icon width + margin
            starParams.topMargin = dpToPx(5);
            StarsRatingView starsRatingView = new StarsRatingView(getContext());
            starsRatingView.setPadding(0, 0, 0, dpToPx(20));
            starsRatingView.setStarsPadding(dpToPx(2));
            starsRatingView.setRating(banner.getRating());
            starsRatingView.setId(2);
            addView(starsRatingView, starParams);

            LayoutParams voteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            voteParams.addRule(RIGHT_OF, 2); // votes text should be right of stars rating
            voteParams.addRule(BELOW, textDescId); // votes text should be below desc
            voteParams.leftMargin = dpToPx(9);
            TextView voteView = new TextView(getContext());
            voteView.setTypeface(Typeface.SANS_SERIF);
            voteView.setPadding(0, dpToPx(2), 0, 0);
            voteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            voteView.setTextColor(textColor);
            voteView.setText(Integer.toString(banner.getVotes()));
            voteView.setGravity(Gravity.CENTER_VERTICAL);
            addView(voteView, voteParams);
        }
    }

    /**
     * Any density above 1 loads HD icons, so 1.5 or 2 use the HD URLs and 0.75 or 1 use the
     * regular ones.
     */
    private boolean isHdDensity() {
        return density > 1f;
    }

    public ShowcaseBanner getBanner() {
        return banner;
    }

    public ShowcaseSection getSection() {
        return section;
    }

    public boolean isViewed() {
        return viewed;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void removeNotification() {
        // Only rows whose banner has a notification build the bubble; for other rows this does
        // nothing.
        if (notificationIcon != null) {
            removeView(notificationIcon);
        }
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

}
