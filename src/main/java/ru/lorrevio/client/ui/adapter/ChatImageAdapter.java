/*
 * Adapts a list of Photo items into square, center-cropped image rows for choosing photos, and
 * marks rows whose photo is in a selection set supplied by the caller. Each row keeps a ViewHolder
 * in its tag, so recycled views skip the view lookups. Each bind reads the current selection, so
 * the caller must pass it in through setSelectPhoto before any rows are drawn.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;

import java.util.HashSet;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Photo;

public class ChatImageAdapter extends MambaBaseAdapter<Photo> {

    /**
     * Holds the caller's set itself rather than a copy, so changes the caller makes appear on each
     * row's next bind.
     */
    private HashSet<Photo> selectedPhotos;

    public ChatImageAdapter(Context context, List<Photo> photos) {
        super(context, photos);
    }

    @Override
    protected View generateCustomView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_choose_image, parent, false);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.imageAttach = (ImageView) convertView.findViewById(R.id.img_attach);
            convertView.setTag(holder);
        }

        holder.progressBar.setVisibility(View.GONE);
        String url = getItem(position).squarePhotoUrl;

        // INVISIBLE rather than GONE keeps the attach icon's space in the layout, so toggling
        // selection does not shift the row's layout.
        if(isSelected(getItem(position))) {
            holder.imageAttach.setVisibility(View.VISIBLE);
        } else {
            holder.imageAttach.setVisibility(View.INVISIBLE);
        }

        // An empty URL is swapped for a bare scheme string so Glide still gets a request, and when
        // that request fails the no-photo drawable is shown.
        Glide.with(mContext)
                .load(TextUtils.isEmpty(url) ? "http://" : url)
                .centerCrop()
                .error(R.drawable.ic_list_no_photo)
                .into(holder.image);

        return convertView;
    }

    private boolean isSelected(Photo photo) {
        return selectedPhotos.contains(photo);
    }

    public void setSelectPhoto(HashSet<Photo> selectPhoto) {
        selectedPhotos = selectPhoto;
    }

    public class ViewHolder {

        @InjectView(R.id.progress)
        ProgressBar progressBar;
        @InjectView(R.id.image)
        ImageView image;
        @InjectView(R.id.img_attach)
        ImageView imageAttach;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
