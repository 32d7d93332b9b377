/*
 * Shows a sectioned list of ListItemHolder entries: an entry with a null user list becomes a
 * section header, and any other entry becomes a HitListRows widget filled with its profiles. View
 * types come from the item itself rather than from the base adapter's position rule. A null item,
 * which MambaBaseAdapter returns for the trailing slot when more can be listed, maps to the
 * progress type. Every rows widget that gets bound is remembered so that freePicassoImages can
 * release their images later.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.ui.widget.HitListRows;
import ru.lorrevio.client.util.LogHelper;

public class HitListAdapter extends MambaBaseAdapter<ListItemHolder> {

    private final static String TAG = HitListAdapter.class.getSimpleName();

    private final List<HitListRows> rowsList = new ArrayList<HitListRows>();
    private final View.OnClickListener rowClickListener;

    public HitListAdapter(final Context context, final View.OnClickListener rowClickListener) {
        super(context, new ArrayList<ListItemHolder>());
        this.rowClickListener = rowClickListener;
    }

    @Override
    public int getViewTypeCount() {
        // Four slots let headers (3), rows (1) and progress (2) recycle separately; type 0 is
        // never returned.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        final int type;
        final ListItemHolder item = getItem(position);
        // A null item means a position past the end of mItems, i.e. the trailing progress slot, so
        // it reports 2, the value of TYPE_PROGRESS.
        if (item == null) {
            type = 2;
        } else {
            final ArrayList<MambaProfile> users = item.getUsers();
            if (users != null) {
                type = 1;
            } else {
                type = 3;
            }
        }
        return type;
    }

    @Override
    public boolean isEnabled(int position) {
        final int viewType = getItemViewType(position);
        // Headers and the progress slot can't be clicked; only profile rows are enabled.
        return viewType != 3 && viewType != TYPE_PROGRESS;
    }

    @Override
    protected View generateCustomView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);

        switch (type) {
            case 3:
                convertView = createHeaderView(convertView, parent, position);
                break;
            case TYPE_CUSTOM:
                convertView = createRowsView(convertView, position);
                break;
            // Progress positions never arrive here, because MambaBaseAdapter.getView handles them
            // first; any other type is only logged.
            default:
                LogHelper.d(TAG, "WTF!; view type: " + getItemViewType(position));
        }

        return convertView;
    }

    private View createHeaderView(View convertView, ViewGroup parent, int position) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.hit_list_header, parent, false);
            holder = new HeaderViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_section_title);
            holder.underline = convertView.findViewById(R.id.view_underline);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Non-null, since type 3 is chosen only for non-null items.
        final ListItemHolder item = getItem(position);
        final String header = item.getHeader();
        holder.title.setText(header);

        return convertView;
    }

    private View createRowsView(View convertView, int position) {
        final HitListRows hitListRows;
        if (convertView == null) {
            // A new widget gets the shared row click listener once; a recycled widget keeps the
            // listener it already has.
            hitListRows = new HitListRows(mContext);
            hitListRows.setRowOnClickListener(rowClickListener);
            convertView = hitListRows;
        } else {
            hitListRows = (HitListRows) convertView;
        }
        // A recycled widget is added again on each bind, so rowsList can hold the same widget more
        // than once.
        rowsList.add(hitListRows);

        final ListItemHolder item = getItem(position);
        final ArrayList<MambaProfile> users = item.getUsers();
        hitListRows.setMambaUsers(users);

        return convertView;
    }

    static class HeaderViewHolder {
        TextView title;
        View underline;
    }

    /**
     * Releases the images held by all created rows
     */
    public void freePicassoImages() {
        // Covers every widget bound so far, including ones now off screen.
        for (HitListRows rows : rowsList) {
            if(rows != null) {
                rows.freePicassoImages();
            }
        }
    }
}
