/*
 * Shows one chat photo full screen in a zoomable view and loads its huge URL through Glide.
 * onCreate reads the MessagePhoto from the arguments, and onViewCreated binds the views, sets up
 * the shadows and starts the load, with a progress bar shown until Glide reports success or
 * failure. A double tap toggles between 1x and 2x zoom, and a single tap shows or hides the action
 * bar. The refresh item, or an OK result for DIALOG_FRAGMENT, loads the photo again. It registers
 * no broadcast filter and ignores responses.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.message.MessagePhoto;
import ru.lorrevio.client.util.MambaUiUtils;

public class PhotoViewChatFragment extends MambaFragment {

    private ImageViewTouch photoView;
    /**
     * Request code checked in onActivityResult; an OK result with it reloads the photo.
     */
    public static final int DIALOG_FRAGMENT = 1;
    private MessagePhoto photo;
    private ProgressBar progressBar;
    public static PhotoViewChatFragment newInstance(MessagePhoto photo) {
        final PhotoViewChatFragment fragment = new PhotoViewChatFragment();
        final Bundle args = new Bundle();
        args.putParcelable("EXTRA_ARGUMENT_PHOTO", photo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Returns no filter, which matches the empty onResponseReceive.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();

        photo = args.getParcelable("EXTRA_ARGUMENT_PHOTO");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_photo_chat_view, container, false);

        return wrapInLayoutSwitcher(v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        photoView = (ImageViewTouch) view.findViewById(R.id.photo);
        progressBar = (ProgressBar) view.findViewById(R.id.frame_progress);

        final Resources resources = getResources();
        MambaUiUtils.setShadowDrawable(resources, view.findViewById(R.id.view_shadow_top)
                , R.drawable.actionbar_shadow);
        View mBottomShadow = view.findViewById(R.id.view_shadow_bottom);
        MambaUiUtils.setShadowDrawable(resources, mBottomShadow, R.drawable.actions_panel_shadow);
        // progressBar must already be bound here, because loadPhoto shows it before the request
        // starts.
        loadPhoto(photo.hugePhotoUrl);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setDoubleTapEnabled(false);

        photoView.setDoubleTapEnabled(false);
        photoView.setDoubleTapListener(new ImageViewTouch.OnImageViewTouchDoubleTapListener() {
            @Override
            public void onDoubleTap() {
                // Only a scale of exactly 2.0 zooms back to 1.0; any other scale, such as 1.5
                // after a pinch, goes to 2.0, each over 100 ms.
                if (Float.compare(photoView.getScale(), 2.0f) == 0) {
                    photoView.zoomTo(1.0f, 100L);
                } else {
                    photoView.zoomTo(2.0f, 100L);
                }
            }
        });
        photoView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                PhotoViewChatFragment.this.singleTapConfirmed();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {

            // This menu id is handled as a refresh and reports the item as consumed.
            case 100611:
                result = true;
                onRefreshPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onRefreshPressed() {
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case DIALOG_FRAGMENT:
                    onRefreshPressed();
                    break;
            }
        }
    }

    private void loadPhoto(String url) {
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(getActivity())
                .load(url)
                .error(R.drawable.ic_list_no_photo)
                .fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(photoView);
    }

    @Override
    public void onResponseReceive(Intent intent) {

    }

    public void loadData() {
        // Starts the fragment's progress animation, then reuses loadPhoto, which also shows the
        // progress bar.
        startProgressActionAnimation();
        loadPhoto(photo.hugePhotoUrl);
    }

    public void singleTapConfirmed() {
        AppCompatActivity activity = getMambaActivity();
        // The activity can be null when the fragment is detached, and it may have no support
        // action bar, so both are checked before toggling.
        if (activity != null && activity.getSupportActionBar() != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar.isShowing()) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }
}
