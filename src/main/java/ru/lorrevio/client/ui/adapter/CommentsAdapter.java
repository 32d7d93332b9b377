/*
 * Shows a list of comments, with an optional load-more row pinned at the top. While the loading
 * flag is set, getCount adds one row, position 0 becomes view type 2 and is disabled, and getItem
 * shifts every other position down by one, so comment rows start at position 1. New batches are
 * prepended. Each comment row shows the author's name, age, text and avatar, and the avatar's
 * spinner is hidden once Glide finishes or fails. Comments by deleted authors show a fixed label
 * and icon instead.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import ru.lorrevio.client.model.Comment;
import ru.lorrevio.client.ui.widget.CommentsLoadMoreView;
import ru.lorrevio.client.ui.widget.NameWithAgeTextView;

public class CommentsAdapter extends MambaBaseAdapter<Comment> {
    static class ViewHolder {
        NameWithAgeTextView nameWithAge;
        TextView comment;
        ImageView authorImage;
        ProgressBar progress;
    }

    private boolean loading;
    /**
     * A single view is reused for the load-more row, and updateLoadMoreView switches it between
     * progress and label.
     */
    private CommentsLoadMoreView loadMoreView;

    public CommentsAdapter(Context context) {
        super(context, new ArrayList<Comment>());

        loadMoreView = new CommentsLoadMoreView(context);
        // Converts 54 dp to pixels and truncates the result: at a density of 2.0 this gives 108
        // px, and at 1.5 it gives 81 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, context.getResources().getDisplayMetrics());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        loadMoreView.setLayoutParams(params);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Refreshes the load-more view before notifying, so the list redraws with one row more or
     * fewer and the matching progress or label state.
     */
    public void setLoading(boolean isLoading) {
        loading = isLoading;
        updateLoadMoreView();
        this.notifyDataSetChanged();
    }

    public void addComments(ArrayList<Comment> comments) {
        // Index 0 puts the whole batch above the current comments and keeps the batch's own order.
        mItems.addAll(0, comments);
        notifyDataSetChanged();
    }

    public List<Comment> getComments() {
        return mItems;
    }

    public void removeAllComments() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: with 10 comments the count is 11 while loading and 10 otherwise.
        return mItems == null ? 0 :
                (loading ? mItems.size()+1 : mItems.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (loading && position == 0) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    protected View generateCustomView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_comment_view, parent, false);
            holder = new ViewHolder();
            holder.nameWithAge = (NameWithAgeTextView) convertView.findViewById(R.id.tv_nameWithAge);
            holder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.authorImage = (ImageView) convertView.findViewById(R.id.iv_author_image);
            convertView.setTag(holder);

            holder.progress=(ProgressBar) convertView.findViewById(R.id.frame_progress);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        int commentImageSize;
        commentImageSize = mContext.getResources().getDimensionPixelSize(R.dimen.comment_image_size);

        Comment comment = getItem(position);

        if (comment.authorIsDeleted) {
            holder.nameWithAge.setName(mContext.getString(R.string.anketa_deleted));
            holder.nameWithAge.setAge(null);
            holder.comment.setText(null);
            // Clearing cancels any Glide request still bound to this recycled view, so it cannot
            // later replace the deleted-user icon. The spinner is hidden because no load starts.
            Glide.clear(holder.authorImage);
            holder.authorImage.setImageResource(R.drawable.ic_list_deleted_user);
            holder.progress.setVisibility(View.GONE);
        } else {

            holder.nameWithAge.setName(comment.authorName);
            // A zero or negative age is treated as unknown and hides the age.
            if (comment.authorAge > 0) {
                holder.nameWithAge.setAge(String.valueOf(comment.authorAge));
            } else {
                holder.nameWithAge.setAge(null);
            }
            holder.comment.setText(comment.text);

            String url= comment.squarePhotoUrl;
            // A final copy is needed because the anonymous listener below can only capture final
            // locals.
            final ViewHolder finalHolder = holder;

            holder.progress.setVisibility(View.VISIBLE);

            // Loads the avatar as a comment_image_size square. An empty URL is replaced so the
            // request still runs and falls back to photo_no on failure. The listener hides the
            // spinner on both outcomes and returns false, so Glide still sets the image or the
            // error drawable itself.
            Glide.with(mContext)
                    .load(TextUtils.isEmpty(url) ? "http://" : url)
                    .override(commentImageSize, commentImageSize)
                    .error(R.drawable.photo_no)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        public boolean hideProgressOnException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            finalHolder.progress.setVisibility(View.GONE);
                            return false;
                        }

                        public boolean hideProgressOnResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            finalHolder.progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return hideProgressOnException(e, model, target, isFirstResource);
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return hideProgressOnResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
                        }
                    }).into(holder.authorImage);

        }

        return convertView;
    }

    @Override
    protected View generateProgressView(ViewGroup parent) {
        updateLoadMoreView();
        return loadMoreView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returns false only for the top row while loading, since type 2 is returned only in that
        // case.
        return getItemViewType(position) != 2 || !loading;
    }

    private void updateLoadMoreView() {
        if (loading) {
            loadMoreView.showProgress();
        } else {
            loadMoreView.showLabel();
        }
    }

    @Override
    public Comment getItem(int position) {
        // While loading, row 1 maps to comment 0, row 2 to comment 1, and so on.
        return loading ? super.getItem(position - 1) : super.getItem(position);
    }

    public void freePicassoImages() {

    }
}
