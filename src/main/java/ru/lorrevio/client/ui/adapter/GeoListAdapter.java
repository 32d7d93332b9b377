package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.GeoItem;

/**
 * One row per location of the current level, showing its name (val). The list view has text
 * filtering on, so the filter matches typed text against the names: an item passes when its name,
 * or one of its words, starts with the text, ignoring case.
 */
public class GeoListAdapter extends ArrayAdapter<GeoItem> {

    /**
     * The whole level as received. Filtering shows a subset of it and an empty text brings it all
     * back.
     */
    private final List<GeoItem> allItems;

    private Filter nameFilter;

    public GeoListAdapter(Context context, List<GeoItem> items) {
        // A copy, so filtering never changes the response's own list.
        super(context, R.layout.iconified_list_item, new ArrayList<GeoItem>(items));
        allItems = new ArrayList<GeoItem>(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.iconified_list_item, parent, false);
            holder = new ItemViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title_view);
            // Locations have no icons; the icon stays hidden on recycled rows too.
            convertView.findViewById(R.id.icon_view).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        holder.titleView.setText(getItem(position).val);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (nameFilter == null) {
            nameFilter = new NameFilter();
        }
        return nameFilter;
    }

    class ItemViewHolder {
        public TextView titleView;
    }

    /**
     * Matches by the location name instead of ArrayAdapter's toString match.
     */
    private class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults results = new FilterResults();
            final List<GeoItem> matched;
            if (constraint == null || constraint.length() == 0) {
                matched = new ArrayList<GeoItem>(allItems);
            } else {
                final String prefix = constraint.toString().toLowerCase(Locale.getDefault());
                matched = new ArrayList<GeoItem>();
                for (GeoItem item : allItems) {
                    if (nameMatches(item.val, prefix)) {
                        matched.add(item);
                    }
                }
            }
            results.values = matched;
            results.count = matched.size();
            return results;
        }

        private boolean nameMatches(String name, String prefix) {
            if (name == null) {
                return false;
            }
            final String lowerName = name.toLowerCase(Locale.getDefault());
            if (lowerName.startsWith(prefix)) {
                return true;
            }
            // Also matches later words, e.g. "нов" finds "Великий Новгород".
            for (String word : lowerName.split("[\\s-]+")) {
                if (word.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            setNotifyOnChange(false);
            clear();
            for (GeoItem item : (List<GeoItem>) results.values) {
                add(item);
            }
            notifyDataSetChanged();
        }
    }
}
