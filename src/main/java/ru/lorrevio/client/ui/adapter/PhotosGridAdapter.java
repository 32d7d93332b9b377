/*
 * Feeds a photo grid whose cells are, in order: an optional add-photo tile, the photos, an
 * optional load-more tile, and the base adapter's progress slot. getCount adds the optional tiles
 * to the base count, and getItem shifts positions back past the add tile. getItemViewType tags the
 * tiles as types 3 and 5 before falling back to the base rule, and generateCustomView builds each
 * cell by its type. Taps are reported through PhotoSelectionListener. An edit mode, allowed only
 * for editable grids, shows check boxes driven by the selectedPhotos set.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Photo;
import ru.lorrevio.client.ui.widget.ThumbnailImageView;

public class PhotosGridAdapter extends MambaBaseAdapter<Photo> {

    /**
     * One callback for each tappable cell kind: a photo (given its index in the photo list), the
     * add tile and the load-more tile.
     */
    public static interface PhotoSelectionListener {
        public void openPhoto(int position);
        public void addPhoto();
        public void loadMorePhotos();
    }

    final private Context context;

    /**
     * editable is fixed at construction and decides whether edit mode can ever be turned on;
     * editing is the current mode.
     */
    private boolean editable = false;
    private boolean editing = false;
    /**
     * Each flag adds one extra cell: addPhoto at position 0, loadMore at the end.
     */
    private boolean addPhoto = false;
    private boolean loadMore = false;
    private boolean mainAlbum = false;

    private PhotoSelectionListener listener;

    /**
     * Photos checked in edit mode; setSelectedPhotos replaces the whole set.
     */
    private HashSet<Photo> selectedPhotos;


    private List<ImageView> imageViews = new ArrayList<ImageView>();

    public PhotosGridAdapter(final Context context, List<Photo> photos,
                             PhotoSelectionListener listener, boolean editable, boolean isMainAlbum) {
        super(context, photos);
        this.context = context;
        this.editable = editable;
        selectedPhotos = new HashSet<Photo>();
        this.listener = listener;
        this.mainAlbum = isMainAlbum;
    }

    @Override
    public int getCount() {
        final int count = super.getCount();
        // Example: 3 photos, both tiles on and mCanListMore off give 3 + 1 + 1 = 5 cells.
        return count + (addPhoto ? 1 : 0) + (loadMore ? 1 : 0);
    }

    @Override
    public Photo getItem(int position) {
        // With the add tile on, position 1 maps to photo 0. The add-tile and load-more positions
        // map outside the list and return null.
        return super.getItem(toItemPosition(position));
    }

    private int toItemPosition(int pos) {
        // Shifts positions back past the add tile at position 0.
        return pos - (addPhoto ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Tile types are checked before the base rule. When loadMore and mCanListMore are both on,
        // the last cell is therefore the load-more tile, not progress.
        if (position == 0 && addPhoto) {
            return 3;
        } else if (loadMore && position == getCount() - 1) {
            return 5;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than the largest type returned, 5; only types 1, 2, 3 and 5 occur.
        return 6;
    }

    @Override
    protected View generateCustomView(final int position, View convertView, ViewGroup parent) {

        // The base getView has already handled the progress type, so only the add, load-more and
        // photo types arrive here.
        final int type = getItemViewType(position);
        final View view;

        switch (type) {
            case 3:
                view = createAddPhotoView(convertView, parent);
                break;
            case 5:
                view = createLoadMoreView(convertView, parent);
                break;
            default:
                view = createPhotoView(position, convertView, parent);
                break;
        }

        return view;
    }

    @Override
    protected View generateProgressView(ViewGroup parent) {
        // The progress slot is inflated from the photo cell layout, so it takes up a cell like a
        // photo.
        return mInflater.inflate(R.layout.photo_item, parent, false);
    }

    private View createAddPhotoView(final View convertView, final ViewGroup parent) {
        View view = convertView;
        // The click listener is attached only when the tile is inflated; a recycled add tile keeps
        // the one it has.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.photo_add_item, parent, false);
            View thumbnailImage = view.findViewById(R.id.photo);
            thumbnailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.addPhoto();
                }
            });
        }
        return view;
    }

    private View createLoadMoreView(final View convertView, final ViewGroup parent) {
      View view = convertView;
      if (convertView == null) {
          view = mInflater.inflate(R.layout.photo_load_more, parent, false);
          final View thumbnailImage = view.findViewById(R.id.photo);
          thumbnailImage.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(final View v) {
                  listener.loadMorePhotos();
              }
          });
      }
      return view;
    }

    private View createPhotoView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // Non-null for photo cells, whose positions map inside the list.
        final Photo photo = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.photo_item, parent, false);

            holder = new ViewHolder();
            holder.frame = (FrameLayout) convertView.findViewById(R.id.photo_frame);
            holder.progress = convertView.findViewById(R.id.progress);
            holder.photo = (ThumbnailImageView) convertView.findViewById(R.id.photo);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.img_status);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.cbx_photo_select);
            // One listener per inflated cell reads holder.position at click time, so after
            // recycling it opens the photo currently bound, not the one the cell was created for.
            final View.OnClickListener photoClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // In edit mode a tap on the photo does nothing here.
                    if(!editable || !editing) {
                        listener.openPhoto(toItemPosition(holder.position));
                    }
                }
            };
            holder.photo.setOnClickListener(photoClickListener);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Updated on every bind, fresh or recycled, for the click listener above.
        holder.position = position;

        String url = photo.squarePhotoUrl;
        // A null or empty URL is replaced by a bare scheme with no host, so the request fails and
        // the ic_list_no_photo error drawable is shown.
        Glide.with(context).load(!TextUtils.isEmpty(url) ? url : "http://")
                .fitCenter()
                     .error(R.drawable.ic_list_no_photo)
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
                     .into(holder.photo);

        // Selection UI is touched only when the grid is editable; otherwise the check box and
        // frame stay as inflated.
        if(editable) {
            if(editing) {
                holder.selectBox.setVisibility(View.VISIBLE);
                holder.frame.setForeground(context.getResources().getDrawable(R.drawable.photo_item_foreground_selector));
                // Membership uses Photo's equals and hashCode. Checked and selected are set in
                // both directions on each bind because the cell may be recycled.
                if(selectedPhotos.contains(photo)) {
                    holder.selectBox.setChecked(true);
                    holder.frame.setSelected(true);
                } else {
                    holder.selectBox.setChecked(false);
                    holder.frame.setSelected(false);
                }
            } else {
                // Outside edit mode the check is cleared, the box hidden and the selector
                // foreground removed.
                holder.selectBox.setChecked(false);
                holder.selectBox.setVisibility(View.GONE);
                holder.frame.setSelected(false);
                holder.frame.setForeground(null);
            }
        }

        // Moderation badges appear only in the main album and only for a non-empty status;
        // matching ignores case.
        if (mainAlbum && !TextUtils.isEmpty(photo.status)) {
           // An approved photo hides the badge; any other status shows it. Moderating and blocked
           // set their own icons, and other values keep whatever image the view already had.
           holder.statusIcon.setVisibility(photo.status.equalsIgnoreCase("approved") ?
                                                   View.GONE : View.VISIBLE);
            if(photo.status.equalsIgnoreCase("moderating")) {
                holder.statusIcon.setImageResource(R.drawable.ic_photo_on_moder);
            } else if(photo.status.equalsIgnoreCase("blocked")) {
                holder.statusIcon.setImageResource(R.drawable.ic_photo_reject);
            }
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * position is the grid position last bound to this cell; the photo click listener reads it.
     */
    class ViewHolder{
        public FrameLayout frame;
        public View progress;
        public ThumbnailImageView photo;
        public ImageView statusIcon;
        public CheckBox selectBox;
        public int position;
    }

    /**
     * Ignored when the grid isn't editable. It does not refresh the grid, so callers must call
     * notifyDataSetChanged to redraw cells.
     */
    public void setEditMode(final boolean val) {
        if(editable) {
            this.editing = val;
        }
    }

    /**
     * Changes the cell count without notifying the grid, just as setIsLoadMore does.
     */
    public void setAddPhoto(final boolean val) {
        addPhoto = val;
    }

    public boolean ismShowAddPhoto() {
        return addPhoto;
    }

    public void setIsLoadMore(final boolean val) {
        this.loadMore = val;
    }

    /**
     * Keeps the caller's set by reference, so later changes to that set appear on the next bind.
     */
    public void setSelectedPhotos(HashSet<Photo> mSelectedPhotos) {
        this.selectedPhotos = mSelectedPhotos;
    }

    public HashSet<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }

    public void freePicassoImages() {
    }
}
