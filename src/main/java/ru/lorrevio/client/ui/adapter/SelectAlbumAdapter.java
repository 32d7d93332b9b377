/*
 * Lists Album entries as rows that show the album's cover and name from the dialog_album_list_item
 * layout. Rows are recycled with an ItemViewHolder kept as the view tag. Covers load through Glide
 * at a fixed album_image_size square, with photo_no shown when a load fails.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Album;
import ru.lorrevio.client.ui.widget.holo.TextViewHolo;

public class SelectAlbumAdapter extends ArrayAdapter<Album> {

    public SelectAlbumAdapter(Context context, List<Album> objects) {
        super(context, R.layout.dialog_album_list_item, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        // Only a fresh row inflates the layout and looks up its views; a recycled row reads its
        // holder from the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.dialog_album_list_item, parent, false);
            itemViewHolder = new ItemViewHolder();
            itemViewHolder.icon = (ImageView)convertView.findViewById(R.id.album_icon);
            itemViewHolder.title = (TextViewHolo)convertView.findViewById(R.id.album_tittle);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder)convertView.getTag();
        }

        // A null or empty coverUrl becomes a bare scheme with no host, so the load fails and the
        // photo_no error image appears.
        final String url = getItem(position).coverUrl;
        // The row's own context serves both the Glide request and the dimension lookup.
        final Context ctx = convertView.getContext();
        Glide.with(ctx)
                .load(!TextUtils.isEmpty(url) ? url : "http://")
                .override(ctx.getResources().getDimensionPixelSize(R.dimen.album_image_size),
                        ctx.getResources().getDimensionPixelSize(R.dimen.album_image_size))
                .error(R.drawable.photo_no)
                .into(itemViewHolder.icon);

        // Set on every bind, so a recycled row never shows a previous album's name.
        itemViewHolder.title.setText(getItem(position).name);

        return convertView;
    }


    /**
     * Caches the icon and title views so that lookups happen only when a row is inflated.
     */
    class ItemViewHolder{
        public ImageView icon;
        public TextViewHolo title;
    }
}
