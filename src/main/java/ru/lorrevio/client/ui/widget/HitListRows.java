/*
 * Shows a list of profiles as a vertical stack of inflated rows separated by divider views,
 * without an adapter. setMambaUsers copies the list, rebuilds one row per user and then binds each
 * row. Deleted or invisible users get a placeholder avatar and name. Other users get a
 * Glide-loaded avatar, name and age, zodiac and city, last-hit time with its source, and online
 * and VIP markers. The row click listener is attached only while rows are built, and each row's
 * tag is its profile, so a listener set after setMambaUsers reaches only rows built later.
 */
package ru.lorrevio.client.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.LastHitSource;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.ui.widget.holo.TextViewHolo;

public class HitListRows extends LinearLayout {
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<MambaProfile> users = new ArrayList<>();
    private final List<ImageView> avatarViews = new ArrayList<>();
    /**
     * Held weakly, so this view does not keep the listener alive. If the listener has been
     * collected, rows built afterwards get no click listener.
     */
    private WeakReference<OnClickListener> rowClickListener;
    private int itemSpacing;

    public HitListRows(Context context) {
        super(context);
        init();
    }

    public HitListRows(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HitListRows(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Child views inside the rows cannot take focus. Only the rows themselves react, through
        // their click listeners.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // 3 dp converted to pixels at the device density, e.g. 6 px at density 2.0, then truncated
        // by the int cast. It is used as the name view's right padding.
        itemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    public void setMambaUsers(List<MambaProfile> users) {
        this.users.clear();
        // Copies the caller's list, so later changes to that list do not affect the rows until
        // setMambaUsers is called again.
        this.users.addAll(users);

        avatarViews.clear();
        rebuildRows();
        bindRows();
    }

    public void setRowOnClickListener(OnClickListener listener) {
        rowClickListener = new WeakReference<>(listener);
    }

    /**
     * Every call discards all child views and holders. A divider precedes each row except the
     * first, so n users give n rows and n - 1 dividers, while holders stays index-aligned with
     * users because dividers get no holder.
     */
    private void rebuildRows() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        removeAllViews();
        holders.clear();

        for (int i = 0; i < users.size(); i++) {
            if (i != 0) {
                // divider
                addView(inflater.inflate(R.layout.list_item_hit_list_divider, this, false));
            }

            View childView = inflater.inflate(R.layout.list_item_hit_list, this, false);

            holders.add(new ViewHolder(childView, rowClickListener));

            addView(childView);
        }
    }

    /**
     * Holders beyond the user count would be hidden. After rebuildRows the two counts are equal,
     * so every row is bound to the user at its index.
     */
    private void bindRows() {
        int usersSize = users.size();
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder holder = holders.get(i);

            if (i < usersSize) {
                MambaProfile user = users.get(i);

                if (user.isDeleted || user.isInvisible) {
                    bindInvisibleUser(user, holder);
                } else {
                    bindUser(user, holder);
                }
            } else {
                hideRow(holder);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void bindUser(final MambaProfile user, final ViewHolder holder) {
        // Avatar
        holder.progressView.setVisibility(View.VISIBLE);

        // A null or empty URL is replaced by a fixed placeholder string so Glide still gets a
        // model, and the error drawable covers a failed load. The image is requested at the
        // hit-list photo size in both dimensions.
        Glide.with(getContext()).
                load(TextUtils.isEmpty(user.squarePhotoUrl) ? "http://" : user.squarePhotoUrl).
                override(getResources().getDimensionPixelSize(R.dimen.hitlist_item_photo), getResources().getDimensionPixelSize(R.dimen.hitlist_item_photo)).
                error(R.drawable.ic_list_no_photo).
                listener(new RequestListener() {
                    // The raw RequestListener callbacks cast their arguments and delegate to the
                    // typed helpers below.
                    @Override
                    public boolean onException(Exception e, Object o, Target target, boolean b) {
                        return handleFailure(e, (String) o, target, b);
                    }

                    @Override
                    public boolean onResourceReady(Object o, Object o1, Target target, boolean b, boolean b1) {
                        return handleReady((GlideDrawable) o, (String) o1, target, b, b1);
                    }


                    // On failure the spinner is hidden and the avatar is centered, so the no-photo
                    // drawable is not scaled. Returning false lets Glide still apply the error
                    // drawable.
                    public boolean handleFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.progressView.setVisibility(View.GONE);
                        holder.avatarView.setScaleType(ImageView.ScaleType.CENTER);
                        return false;
                    }

                    // Returning false lets Glide put the loaded image into the view. CENTER_CROP
                    // fills the square avatar.
                    public boolean handleReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.progressView.setVisibility(View.GONE);
                        holder.avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        return false;
                    }
                }).into(holder.avatarView);

        // Row
        holder.rowView.setVisibility(View.VISIBLE);
        holder.rowView.setTag(user);

        // NameWithAge
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setPadding(0, 0, itemSpacing, 0);
        holder.nameView.setName(user.name);
        // An age of 0 is treated as unknown, and the age part is cleared.
        if (user.age != 0) {
            holder.nameView.setAge(String.valueOf(user.age));
        } else {
            holder.nameView.setAge(null);
        }

        // Zodiac and City
        holder.zodiacView.setText(buildZodiacAndCity(user));

        // Time and where
        holder.timeView.setText(buildLastHitLabel(user));

        // Online
        holder.onlineView.setVisibility(user.isOnline ? View.VISIBLE : View.GONE);

        // VIP
        holder.vipView.setVisibility(user.isVip ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Produces e.g. "14:05 — Search" when the hit source has a name, or just "14:05" when the
     * source is null or its name is empty.
     */
    private String buildLastHitLabel(MambaProfile user) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(formatLastHit(user.lastHit));

        LastHitSource lastHitSource = user.lastHitSource;

        if (null != lastHitSource) {
            String hitName = lastHitSource.getHitName();

            if (!TextUtils.isEmpty(hitName)) {
                stringBuilder.append(" \u2014 ").append(hitName);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * A zodiac of "Leo" with "Russia, Moscow" gives "Leo. Russia, Moscow". A zodiac alone leaves a
     * trailing ". ", and both empty give "".
     */
    private String buildZodiacAndCity(MambaProfile user) {
        StringBuilder stringBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(user.zodiacName)) {
            stringBuilder.append(user.zodiacName).append(". ");
        }

        String countryWithCity = user.getCountryWithCity();
        if (!TextUtils.isEmpty(countryWithCity)) {
            stringBuilder.append(countryWithCity);
        }

        return stringBuilder.toString();
    }


    private String formatLastHit(long lastHit) {
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
        // lastHit is read as seconds and multiplied by 1000 for Date. A new formatter is built on
        // each call, using the default locale and time zone.
        return fmt.format(new Date(lastHit * 1000));
    }

    /**
     * Rows always come fresh from rebuildRows, so only the parts that differ from a normal row are
     * set here. The online and VIP markers keep their inflated state.
     */
    private void bindInvisibleUser(MambaProfile user, ViewHolder holder) {
        // Row
        holder.rowView.setVisibility(VISIBLE);
        holder.rowView.setTag(user);

        // Avatar
        holder.avatarView.setScaleType(ImageView.ScaleType.CENTER);
        holder.avatarView.setImageResource(R.drawable.hit_list_invisible);

        // Name
        holder.nameView.setName(getResources().getString(R.string.invisible));
        holder.nameView.setPadding(0, 0, itemSpacing, 0);

        // City
        holder.zodiacView.setVisibility(GONE);

        // Time
        holder.timeView.setText(formatLastHit(user.lastHit));

        // Progress
        holder.progressView.setVisibility(View.GONE);

    }

    private void hideRow(ViewHolder holder) {
        // INVISIBLE rather than GONE keeps the row's space in the stack.
        holder.rowView.setVisibility(View.INVISIBLE);
    }

    public void freePicassoImages() {
    }

    static class ViewHolder {
        public final View rowView;
        public final ImageView avatarView;
        public final NameWithAgeTextView nameView;
        public final TextViewHolo zodiacView;
        public final TextViewHolo timeView;
        public final ImageView vipView;
        public final ImageView onlineView;
        public final View progressView;

        /**
         * The weak reference is read once, here. A null reference or a collected listener leaves
         * the row without a click listener.
         */
        public ViewHolder(View view, WeakReference<OnClickListener> clickListener) {
            rowView = view;
            rowView.setOnClickListener(clickListener != null ? clickListener.get() : null);
            avatarView = (ImageView) view.findViewById(R.id.avatar);
            nameView = (NameWithAgeTextView) view.findViewById(R.id.nameWithAge);
            zodiacView = (TextViewHolo) view.findViewById(R.id.zodiacAndCity);
            timeView = (TextViewHolo) view.findViewById(R.id.timeAndWhere);
            vipView = (ImageView) view.findViewById(R.id.iv_vip);
            onlineView = (ImageView) view.findViewById(R.id.iv_online);
            progressView = view.findViewById(R.id.progress);
        }
    }
}
