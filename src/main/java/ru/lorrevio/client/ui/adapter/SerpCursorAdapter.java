/*
 * Shows search-result users from a Cursor, building every row itself in getView rather than
 * through newView. getView moves the shared cursor to the requested position and picks a layout by
 * view type. For user rows it inflates list_item_serp if needed and lets bindView fill it from the
 * name, age, isVip, isOnline, squarePhotoUrl and photosCount columns. Avatars load through Glide,
 * and each ViewHolder records the last URL requested for its row. A listener set with
 * setOnMoreLoadListener is called from the type-1 branch of getView.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.widget.NameWithAgeTextView;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUiUtils;

public final class SerpCursorAdapter extends CursorAdapter {

    public static final String TAG = SerpCursorAdapter.class.getName();

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Decoded once in the constructor and then passed to MambaUiUtils.setShadowDrawable on every
     * bind, instead of being decoded per row.
     */
    private final BitmapDrawable nameBackground;
    /**
     * 3dp converted to pixels for the display density and truncated by the int cast. For example,
     * at density 2.0 this gives 6, and at 1.5 it gives 4 (4.5 truncated).
     */
    private final int paddingPx;
    /**
     * Only stored and read back through isCanListMore. setCanListMore also calls
     * notifyDataSetChanged.
     */
    private boolean canListMore;
    private OnMoreLoadListener moreLoadListener;
    private int columnCount = 0;

    public SerpCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
        Resources r = context.getResources();
        this.nameBackground = new BitmapDrawable(r, BitmapFactory.decodeResource(r, R.drawable.ic_list_name_bg));
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        LogHelper.d(TAG, "createAdapter");
    }

    public void setNumColumn(int numColumn) {
        this.columnCount = numColumn;
    }

    @Override
    public int getCount() {

        int count = super.getCount();
        return count;
    }

    /**
     * Returns the userId column of the row at position, or 0 when super.getItem gives null, which
     * CursorAdapter does when it has no valid cursor. getItem moves the shared cursor, so it stays
     * on that row afterwards.
     */
    public int getUserId(int position) {
        Cursor cursor = (Cursor) super.getItem(position);

        int id = 0;
        if (cursor != null) {
            id = cursor.getInt(cursor.getColumnIndex("userId"));
        }

        return id;
    }

    /**
     * The getView override below inflates and binds rows itself, so CursorAdapter's own path to
     * newView is not taken from it.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Cursor cursor = getCursor();

        // Every column read in bindView comes from this one shared cursor, so it has to sit on
        // position before the row is built. A position it cannot reach is treated as a programming
        // error.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        // getItemViewType returns 0 for every position, so each row takes the default branch.
        // getViewTypeCount reports 3, which keeps recycled views of types 1 and 2 apart from user
        // rows.
        int type = getItemViewType(position);

        switch (type) {
            case 1:
                // progress
                if (moreLoadListener != null) {
                    // Called on every bind of this row type, including rebinds of a recycled view,
                    // so the listener can fire more than once.
                    moreLoadListener.onMoreLoad();
                }
                convertView = (convertView == null) ? generateProgressView(parent) : convertView;
                break;
            case 2:
                convertView = (convertView == null) ? inflateTopView(parent) : convertView;
                break;
            default:
                convertView = getCursorView(convertView, parent, cursor);
                break;
        }

        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // A holder is built when the view has no tag. Its constructor already injects the four
        // fields, and the findViewById calls below assign views with the same ids.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            viewHolder.progress = (ProgressBar) view.findViewById(R.id.progress);
            viewHolder.nameWithAge = (NameWithAgeTextView) view.findViewById(R.id.nameWithAge);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.photosCounter = (TextView) view.findViewById(R.id.tv_photos_counter);
        }
        final ViewHolder holder = viewHolder;
        final String squarePhotoUrl = cursor.getString(cursor.getColumnIndex("squarePhotoUrl"));
        String photoUrl;

        // An empty or null squarePhotoUrl becomes the placeholder address, so the request still
        // has a model and falls back to ic_list_no_photo through error(). It also gives the holder
        // a non-null URL to compare against.
        if (TextUtils.isEmpty(squarePhotoUrl)) {
            // Для пользователей без аватарки передаем адрес-заглушку.
            photoUrl = "http://";
        } else {
            photoUrl = squarePhotoUrl;
        }


        // Сравниваем photoUrl c Url последней загрузки.
        final String currentPhotoUrl = holder.getUrl();
        // When the URL matches the one recorded on this holder, the image and spinner are left as
        // they are. A new or first URL shows the spinner and starts a fresh load.
        if (!photoUrl.equals(currentPhotoUrl)) {

            viewHolder.progress.setVisibility(View.VISIBLE);

            // Both callbacks hide the spinner and return false, which leaves Glide to put the
            // loaded or error drawable into the avatar itself.
            Glide.with(this.context)
                    .load(photoUrl)
                    .crossFade()
                    .error(R.drawable.ic_list_no_photo)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(viewHolder.avatar);

            // Recorded as soon as the request starts, not on success. A failed load is therefore
            // not retried while this holder keeps the same URL.
            holder.setUrl(photoUrl);
        }
        final String name = cursor.getString(cursor.getColumnIndex("name"));
        holder.nameWithAge.setName(name);

        final boolean isVip = cursor.getInt(cursor.getColumnIndex("isVip")) == 1;
        int age = cursor.getInt(cursor.getColumnIndex("age"));
        // Age appears only when isSW360 is true. There, a VIP with age 0 shows no age: isVip 1
        // with age 0 gives null, while age 25 gives "25".
        if (MambaUiUtils.isSW360(context)) {
            if (isVip && age == 0) {
                holder.nameWithAge.setAge(null);
            } else {
                holder.nameWithAge.setAge(String.valueOf(age));
            }
        } else {
            holder.nameWithAge.setAge(null);
        }

        final boolean isOnline = cursor.getInt(cursor.getColumnIndex("isOnline")) == 1;
        // Online rows get the indicator icon on the left and no left padding. Offline rows get
        // paddingPx on both sides. Both branches set the drawable and the padding, because a
        // recycled view may still carry the other state.
        if (isOnline) {
            holder.nameWithAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_online, 0, 0, 0);
            holder.nameWithAge.setPadding(0, 0, paddingPx, 0);
        } else {
            holder.nameWithAge.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.nameWithAge.setPadding(paddingPx, 0, paddingPx, 0);
        }

        MambaUiUtils.setShadowDrawable(nameBackground, holder.nameWithAge);

        View vipView = view.findViewById(R.id.iv_vip);
        // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift between
        // VIP and non-VIP rows.
        vipView.setVisibility(isVip ? View.VISIBLE : View.INVISIBLE);

        // Number of photos
        int photosCount = cursor.getInt(cursor.getColumnIndex("photosCount"));
        // A count of zero or below hides the counter entirely instead of showing "0".
        if (photosCount > 0) {
            viewHolder.photosCounter.setVisibility(View.VISIBLE);
            viewHolder.photosCounter.setText(String.valueOf(photosCount));
        } else {
            viewHolder.photosCounter.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }


    public void setOnMoreLoadListener(OnMoreLoadListener listener) {
        this.moreLoadListener = listener;
    }

    /**
     * notifyDataSetChanged makes the attached list rebuild its rows after the flag changes.
     */
    public void setCanListMore(boolean canListMore) {
        this.canListMore = canListMore;
        notifyDataSetChanged();
    }

    public boolean isCanListMore() {
        return this.canListMore;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    protected View generateProgressView(ViewGroup parent) {
        return inflateView(parent, R.layout.list_item_serp);
    }

    private View getCursorView(View convertView, ViewGroup parent, Cursor cursor) {
        if (convertView == null) {
            convertView = inflateView(parent, R.layout.list_item_serp);
        }

        bindView(convertView, this.context, cursor);

        return convertView;
    }

    private View inflateView(ViewGroup parent, int layoutResourceId) {
        return this.inflater.inflate(layoutResourceId, parent, false);
    }

    private View inflateTopView(ViewGroup parent) {
        return inflater.inflate(R.layout.list_item_serp_make_top, parent, false);
    }

    /**
     * Holds a row's views together with the last avatar URL requested for it. The views are filled
     * by ButterKnife through the generated injector.
     */
    public class ViewHolder {

        @InjectView(R.id.progress)
        ProgressBar progress;
        @InjectView(R.id.nameWithAge)
        NameWithAgeTextView nameWithAge;
        @InjectView(R.id.avatar)
        ImageView avatar;
        @InjectView(R.id.tv_photos_counter)
        TextView photosCounter;

        private String url;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String mUrl) {
            this.url = mUrl;
        }
    }

    /**
     * Invoked from getView each time a row of view type 1 is bound.
     */
    public interface OnMoreLoadListener {
        public void onMoreLoad();
    }
}
