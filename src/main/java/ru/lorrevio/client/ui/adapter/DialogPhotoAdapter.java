/*
 * Adapts ItemPhoto entries into rows that show an icon resource and a title. When no recycled row
 * is passed in, it inflates its own iconified_list_item layout; the layout id given to the
 * constructor only reaches the ArrayAdapter superclass.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.lorrevio.client.R;

public class DialogPhotoAdapter extends ArrayAdapter<DialogPhotoAdapter.ItemPhoto> {

    public static class ItemPhoto {
        public String title;
        /**
         * Drawable resource id, passed straight to setImageResource.
         */
        public int image;
        public int methodTag;
    }

    private LayoutInflater inflater;

    public DialogPhotoAdapter(Context context, int itemLayoutId) {
        super(context, itemLayoutId);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Recycled rows skip inflation, and both the icon and the title are reset on every call,
        // so no stale content carries over.
        if (view == null) {
            view = inflater.inflate(R.layout.iconified_list_item, parent, false);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.icon_view);
        icon.setImageResource(getItem(position).image);

        TextView text = (TextView) view.findViewById(R.id.title_view);
        text.setText(getItem(position).title);

        return view;
    }

}
