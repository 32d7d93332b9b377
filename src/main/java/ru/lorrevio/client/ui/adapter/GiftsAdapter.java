/*
 * Binds Gift items into list rows that show the gift image, the sender's name and age, and a
 * comment. MambaBaseAdapter calls generateCustomView for each position that is not the trailing
 * progress slot. Each row caches its child views in a ViewHolder stored as the view tag. The image
 * is loaded by Glide from a URL built out of the gift's image name, and a progress bar stays
 * visible until that request succeeds or fails. When the author is hidden, the name is replaced by
 * an explanatory text whose wording depends on item.isItMyGift.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Gift;
import ru.lorrevio.client.ui.widget.NameWithAgeTextView;

public class GiftsAdapter extends MambaBaseAdapter<Gift> {

    private List<ImageView> imageViews = new ArrayList<ImageView>();

    public GiftsAdapter(final Context context, List<Gift> items) {
        super(context, items);
    }


    @Override
    protected View generateCustomView(final int position, View convertView, ViewGroup parent) {

        // Non-null here, because the base adapter sends only positions inside mItems to
        // generateCustomView.
        Gift item = getItem(position);

        final ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_gift, parent, false);

            holder = new ViewHolder();
            holder.giftImage = (ImageView) convertView.findViewById(R.id.iv_gift_image);
            holder.nameWithAge = (NameWithAgeTextView) convertView.findViewById(R.id.tv_nameWithAge);
            holder.comment = (TextView) convertView.findViewById(R.id.et_gift_comment);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.frame_progress);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Shown again on every bind, recycled rows included, because an earlier load on this row
        // may already have hidden it.
        holder.progress.setVisibility(View.VISIBLE);

        // imageName is substituted into the %s placeholder; the template adds the .png suffix
        // itself.
        String giftIconURL = String.format("http://images.cdn.example/images/upload/gifts/120/%s.png", item.imageName);

        // Decodes at a fixed square of GiftImageSize pixels per side. The listener hides the
        // progress bar however the request ends.
        Glide.with(mContext)
                .load(giftIconURL)
                .override(mContext.getResources().getDimensionPixelSize(R.dimen.GiftImageSize),
                        mContext.getResources().getDimensionPixelSize(R.dimen.GiftImageSize))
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

                    // Both helpers return false, so Glide still applies its own handling: the
                    // drawable is set on the target, or the failure is handled normally.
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
                .into(holder.giftImage);

        // Hidden author: the name widget is hidden, and the comment view shows an explanatory
        // string instead of the gift's own comment.
        if (item.isAuthorHidden) {
            holder.nameWithAge.setVisibility(View.GONE);
            holder.comment.setVisibility(View.VISIBLE);
            if (item.isItMyGift) {
                holder.comment.setText(R.string.only_recipient_will_see);
            } else {
                holder.comment.setText(R.string.user_wished_to_remain_anonymous);
            }
        } else {
            // item.user is dereferenced only on this branch, so it must be non-null whenever the
            // author is not hidden.
            holder.nameWithAge.setName(item.user.name);
            holder.nameWithAge.setVisibility(View.VISIBLE);
            holder.comment.setText(item.comment);
            // A null or empty comment hides the view, so the row has no blank line.
            holder.comment.setVisibility(TextUtils.isEmpty(item.comment) ? View.GONE : View.VISIBLE);

            int age = item.user.age;
            // A non-positive age such as 0 becomes an empty string rather than "0". setAge is
            // called on both branches, so a recycled row never keeps the previous sender's age.
            if (age > 0) {
                holder.nameWithAge.setAge(String.valueOf(age));
            } else {
                holder.nameWithAge.setAge("");
            }
        }

        return convertView;
    }

    /**
     * Holds the row's child views so that findViewById runs only when a row is first inflated.
     */
    static class ViewHolder{
        ImageView giftImage;
        NameWithAgeTextView nameWithAge;
        TextView comment;
        public ProgressBar progress;
    }

    public void freePicassoImages() {
    }
}
