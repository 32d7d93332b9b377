/*
 * Lists FolderOptions entries by name in the iconified list-item layout, with the icon hidden.
 * Each inflated row keeps a holder in its tag, so later rebinds of a recycled row skip the title
 * lookup.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.message.FolderOptions;

public final class SelectFolderAdapter extends ArrayAdapter<FolderOptions> {

    public SelectFolderAdapter(Context ctx, List<FolderOptions> folders) {
        super(ctx, R.layout.iconified_list_item, folders);
    }

    @Override
    public View getView(int position, View ctvView, ViewGroup parent) {
        final ItemViewHolder viewHolder;

        if (ctvView == null) {
            ctvView = LayoutInflater.from(getContext())
                    .inflate(R.layout.iconified_list_item, parent, false);

            viewHolder = new ItemViewHolder();
            viewHolder.titleView = ((TextView) ctvView.findViewById(R.id.title_view));
            // The shared layout has an icon slot. GONE removes its space as well as the image, so
            // the title takes the whole row.
            ctvView.findViewById(R.id.icon_view).setVisibility(View.GONE);
            ctvView.setTag(viewHolder);

        } else {
            viewHolder = (ItemViewHolder) ctvView.getTag();
        }

        FolderOptions folder = getItem(position);
        viewHolder.titleView.setText(folder.name);

        return ctvView;
    }

    class ItemViewHolder {
        public TextView titleView;
    }

}
