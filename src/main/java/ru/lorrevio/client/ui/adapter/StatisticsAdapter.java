/*
 * Binds each statistics item to a row of the list_item_statistics layout, reusing recycled rows
 * through a holder kept in the row's tag.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.response.StatisticsResponse;

/**
 * Visits of one period by source: each row shows the source name and its count. The adapter owns
 * its list; StatisticsFragment refills it through getItems() and then calls
 * notifyDataSetChanged().
 */
public class StatisticsAdapter extends MambaBaseAdapter<StatisticsResponse.StatItem> {

    public StatisticsAdapter(Context context) {
        // Starts with an empty list; nothing in this class fills it.
        super(context, new ArrayList<StatisticsResponse.StatItem>());
    }

    @Override
    protected View generateCustomView(int position, View convertView, ViewGroup parent) {
        // The two text views are looked up once per inflated row and kept in its tag, so a
        // recycled row skips the findViewById calls.
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_statistics, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_stat_name);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_stat_count);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        StatisticsResponse.StatItem item = getItem(position);
        viewHolder.nameView.setText(item.name);
        // String.valueOf is needed, since an int passed straight to setText is read as a string
        // resource id.
        viewHolder.countView.setText(String.valueOf(item.count));

        return convertView;
    }

    static final class ViewHolder {
        TextView nameView;
        TextView countView;
    }
}
