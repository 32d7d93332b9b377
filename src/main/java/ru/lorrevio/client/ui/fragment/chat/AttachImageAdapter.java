/*
 * Shows the photos picked for a chat message as rows that each load a square thumbnail and carry a
 * delete button. The adapter and its delete handlers work on the one list passed into the
 * constructor. Removing the last photo hides the whole parent view.
 */
package ru.lorrevio.client.ui.fragment.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;

import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Photo;

public class AttachImageAdapter extends ArrayAdapter<Photo> {


    private final LayoutInflater inflater;

    /**
     * The list object handed to the superclass, kept so that delete clicks can remove from the
     * data the adapter actually displays.
     */
    private List<Photo> photos;

    public AttachImageAdapter(Context context, int textViewResourceId, List<Photo> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        photos = objects;
    }

    /**
     * Reuses a recycled row and its tagged holder when one exists, and inflates and tags a new one
     * otherwise. The click listener is set again on every call, so a recycled button always
     * removes the photo at its current position.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View currentView = convertView;
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.fragment_chat_attach_image, parent, false);
        }

        ViewHolder viewHolder = (ViewHolder) currentView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(currentView);
            viewHolder.deleteButton = (ImageButton) currentView.findViewById(R.id.btn_delete);
            viewHolder.image = (ImageView) currentView.findViewById(R.id.image);
            currentView.setTag(viewHolder);
        }

        // An empty squarePhotoUrl is replaced by a bare scheme string, so Glide always receives a
        // non-empty model, and a failed load shows the no-photo drawable.
        Glide.with(getContext())
                .load(TextUtils.isEmpty(getItem(position).squarePhotoUrl) ? "http://" : getItem(position).squarePhotoUrl)
                .error(R.drawable.ic_list_no_photo)
                .into(viewHolder.image);

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The photo is removed from the shared list, and notifyDataSetChanged redraws the
                // rows. Once the list is empty, the parent, which is the list view holding the
                // rows, is set to GONE.
                photos.remove(getItem(position));
                notifyDataSetChanged();
                if (photos.size() == 0) {
                    parent.setVisibility(View.GONE);
                }
            }
        });

        return currentView;
    }


    /**
     * Holds the row's image view and delete button so getView does not have to look them up again
     * for recycled rows.
     */
    public class ViewHolder {

        @InjectView(R.id.image)
        ImageView image;

        @InjectView(R.id.btn_delete)
        ImageButton deleteButton;

        public ViewHolder(View v) {
            ButterKnife.inject(this, v);
        }
    }
}
