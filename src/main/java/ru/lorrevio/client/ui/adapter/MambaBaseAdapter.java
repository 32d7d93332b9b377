/*
 * Base for list adapters that hold a context, an inflater and an item list, and that append one
 * extra progress position while mCanListMore is true. getView sends positions of the progress type
 * to generateProgressView and notifies the OnMoreLoadListener on each such bind. Every other
 * position goes to the subclass's generateCustomView. getItem returns null for any position
 * outside mItems, and subclasses rely on this for the progress slot.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import ru.lorrevio.client.R;

/**
 * Base list adapter with an optional trailing progress item
 */
public abstract class MambaBaseAdapter<T> extends BaseAdapter {

    private OnMoreLoadListener moreLoadListener;

    protected final String TAG = getClass().getSimpleName();

    protected static final int TYPE_COUNT = 3;
    protected static final int TYPE_CUSTOM = 1;
    protected static final int TYPE_PROGRESS = 2;

    protected boolean mCanListMore = false;

    public final Context mContext;
    public final LayoutInflater mInflater;

    /**
     * Items
     */
    public List<T> mItems;


    public MambaBaseAdapter(final Context context, final List<T> items) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = items;
    }

    @Override
    public int getCount() {
        // With more to list, the count is the items plus one: 10 items give 11, and index 10 is
        // the progress row. A null list gives 0.
        return mItems == null ? 0 : (mCanListMore ? mItems.size() + 1 : mItems.size());
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions, the progress slot at index mItems.size() among them, return
        // null. mItems must be non-null when this is called.
        return position < mItems.size() && position >= 0 ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Creates the view for an item that is not the progress item
     */
    protected abstract View generateCustomView(int position, View convertView, ViewGroup parent);


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final View view;
        // Dispatches on getItemViewType, so a subclass override decides which positions count as
        // progress.
        switch (getItemViewType(position)) {
            case TYPE_PROGRESS:
                // Fires each time the progress row is bound, so it can fire repeatedly as that row
                // scrolls back into view.
                if (moreLoadListener != null) {
                    moreLoadListener.onMoreLoad();
                }
                // The progress view is inflated fresh each time, and convertView is not reused.
                view = generateProgressView(parent);
                break;
            default:
                view = generateCustomView(position, convertView, parent);
                break;
        }

        return view;
    }

    protected View generateProgressView(ViewGroup parent) {
        return mInflater.inflate(R.layout.list_item_progressbar, parent, false);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is progress, and only while mCanListMore is true.
        return (mCanListMore && position == getCount() - 1) ? TYPE_PROGRESS : TYPE_CUSTOM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_PROGRESS;
    }


    public void setOnMoreLoadListener(OnMoreLoadListener onMoreLoadListener) {
        this.moreLoadListener = onMoreLoadListener;
    }

    public void setCanListMore(boolean isCanListMore) {
        mCanListMore = isCanListMore;
        // Refreshes the list so that getCount's extra row appears or disappears at once.
        notifyDataSetChanged();
    }

    public boolean isCanListMore() {
        return mCanListMore;
    }

    /**
     * Return all items
     */
    public List<T> getItems() {
        return mItems;
    }


    public static interface OnMoreLoadListener {
        public void onMoreLoad();
    }
}
