/*
 * Binds MessagePhoto items into list rows that show the photo's square image, with a progress
 * spinner until it loads. MambaBaseAdapter calls generateCustomView for every non-progress
 * position, and the row's image and progress views are cached in a ViewHolder kept as the view
 * tag. Glide loads squarePhotoUrl with no fixed size or error image. A request listener hides the
 * spinner whether the load succeeds or fails.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.message.MessagePhoto;

public class ImageChatAdapter extends MambaBaseAdapter<MessagePhoto> {

    public ImageChatAdapter(final Context context, final List<MessagePhoto> items) {
        super(context, items);
    }


    @Override
    protected View generateCustomView(final int position, View convertView, ViewGroup parent) {
        // Non-null, because the progress slot, the only position past the list, is handled by the
        // base adapter before this method is reached.
        final MessagePhoto item = getItem(position);
        final ViewHolder holder;
        // Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_chat_message_image, parent, false);

            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset to visible on every bind, since a recycled row may have had its spinner hidden by
        // an earlier load.
        holder.progress.setVisibility(View.VISIBLE);

        // Loading into holder.image replaces any earlier request on that recycled view, so only
        // the listener from the current bind hides the spinner.
        Glide.with(mContext)
                .load(item.squarePhotoUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(final Exception e,
                                               final String model,
                                               final Target<GlideDrawable> target,
                                               final boolean isFirstResource) {
                        return hideProgressOnException(e, model, target, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(final GlideDrawable resource,
                                                   final String model,
                                                   final Target<GlideDrawable> target,
                                                   final boolean isFromMemoryCache,
                                                   final boolean isFirstResource) {
                        return hideProgressOnResource(resource, model, target, isFromMemoryCache, isFirstResource);
                    }

                    // Both helpers return false, so after the spinner is hidden Glide still
                    // delivers the drawable, or its failure handling, to the target.
                    private final boolean hideProgressOnException(final Exception e,
                                                                  final String model,
                                                                  final Target<GlideDrawable> target,
                                                                  final boolean isFirstResource) {
                        holder.progress.setVisibility(View.GONE);
                        return false;
                    }

                    private final boolean hideProgressOnResource(final GlideDrawable resource,
                                                                 final String model,
                                                                 final Target<GlideDrawable> target,
                                                                 final boolean isFromMemoryCache,
                                                                 final boolean isFirstResource) {
                        holder.progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.image);
        return convertView;
    }

    /**
     * Keeps the row's views so that they are looked up once per inflated row.
     */
    static class ViewHolder{
        public ProgressBar progress;
        ImageView image;
    }
}
