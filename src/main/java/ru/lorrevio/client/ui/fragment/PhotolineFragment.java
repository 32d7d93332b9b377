/*
 * Shows a strip of participant photos and keeps it current by polling a data service every 5
 * seconds while the fragment is resumed. onViewCreated clears the strip, puts a fixed "ride on
 * photoline" item at index 0 and works out maxVisibleItems. onResume starts pollTask, which
 * requests items newer than latestLid and reschedules itself, and onPause cancels it.
 * onResponseReceive inserts each new participant just after the fixed item, records the lid to
 * send next time and trims the strip back to maxVisibleItems children.
 */
package ru.lorrevio.client.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.model.PhotolineParticipant;
import ru.lorrevio.client.model.response.PhotolineResponse;
import ru.lorrevio.client.ui.OpenAlienProfileSupplier;
import ru.lorrevio.client.ui.activity.MambaActivity;
import ru.lorrevio.client.util.MambaUtils;

public class PhotolineFragment extends MambaFragment {

    private LayoutInflater layoutInflater;
    private ViewGroup contentLayout;

    /**
     * Photo ImageViews, newest first, inserted in step with the content children after index 0 and
     * trimmed to at most maxVisibleItems - 1 entries.
     */
    private List<ImageView> photoViews = new ArrayList<ImageView>();

    // If > 0 then new Photoline item received. Next time we'll start with that value
    private int latestLid;
    /**
     * Child capacity of contentLayout, counting the fixed add item; stays 0 until onViewCreated
     * runs, and pollTask then asks for 20 items instead.
     */
    private int maxVisibleItems;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onViewCreated and onResponseReceive can inflate item layouts later.
        layoutInflater = inflater;
        final View inflatedView = inflater.inflate(R.layout.fragment_photoline, container, false);
        contentLayout = (ViewGroup) inflatedView.findViewById(R.id.fragment_photoline_content);

        return inflatedView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Remove child views
        contentLayout.removeAllViews();

        // Inflate "Ride on photoline" view
        final View photolineAdd = layoutInflater.inflate(R.layout.fragment_photoline_item, null, false);
        // The add item reuses the photo item layout but shows a static drawable with its progress
        // view hidden, since nothing is loaded for it.
        final ImageView photoView = (ImageView) photolineAdd.findViewById(R.id.fragment_photoline_item);
        photoView.setImageResource(R.drawable.photoline_add);
        photoView.setVisibility(View.VISIBLE);
        photolineAdd.findViewById(R.id.fragment_photoline_progress).setVisibility(View.GONE);
        photolineAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof check lets the fragment sit in other activities, where a tap does
                // nothing.
                if(getActivity() instanceof MambaActivity) {
                    ((MambaActivity) getActivity()).openRideOnPhotolineActivity();
                }
            }
        });

        contentLayout.addView(photolineAdd);

        // Reset props
        photoViews.clear();
        // Earlier photos were just removed with the other child views, so resetting to 0 makes the
        // next poll ask from the start and treat every participant with a positive lid as new.
        latestLid = 0;

        // Count max count of photoline items (we can count it from screen resolution and item size)
        maxVisibleItems = (int) Math.ceil(Math.max(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels)
                / (getResources().getDimensionPixelSize(R.dimen.photoline_item_size) + getResources().getDimensionPixelSize(R.dimen.photoline_spacing_horizontal))
                * 1.5);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Issues the first request at once; the task then reposts itself every 5 seconds until
        // onPause removes it.
        pollTask.run();
    }

    @Override
    public void onPause() {
        // Removing pending callbacks ends the poll loop so no requests go out while paused.
        handler.removeCallbacks(pollTask);

        super.onPause();
    }

    /**
     * Built from a fixed action and this class's simple name; the same string is the request's
     * response action, the IntentFilter action and the extra key of the parcelable response.
     */
    private final String responseAction =
            MambaUtils.appendActionSuffix("ru.lorrevio.client.api.method.photoline.get.action", getClass().getSimpleName());

    // Client must request for Photoline in loop every 5 seconds
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            Bundle getParams = new Bundle();
            getParams.putString("offset", "0");
            getParams.putString("limit", maxVisibleItems == 0 ? "20" : String.valueOf(maxVisibleItems));
            // Only participants with a lid above this value are added when the response arrives.
            getParams.putString("lid", String.valueOf(latestLid));
            getParams.putString("oppositeGender", "true");

            startDataService(getParams, null, responseAction);

            handler.postDelayed(this, 5000);
        }
    };

    @Override
    protected IntentFilter getIntentFilter() {
        return new IntentFilter(responseAction);
    }

    @Override
    public void onResponseReceive(final Intent intent) {
        if (intent.getAction().equals(responseAction)) {
        	// Participants are walked from last to first and each new one is inserted at index 1,
        	// so the first entry in the response ends up on top, just after the add item.
        	final PhotolineResponse response = intent.getParcelableExtra(responseAction);

            int i = response.participants.size() - 1;
            for (;i >= 0; --i) {
            	final PhotolineParticipant participant = response.participants.get(i);
                if (participant.lid > latestLid) {
                    // New photo detected, so add it to the top of list
                    final View photoViewLayout = layoutInflater.inflate(R.layout.fragment_photoline_item, null, false);
                    final ImageView photo = (ImageView) photoViewLayout.findViewById(R.id.fragment_photoline_item);
                    final View progress = photoViewLayout.findViewById(R.id.fragment_photoline_progress);
                    photo.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    // Index 0 keeps photoViews newest first, matching the order of the inserted
                    // layouts.
                    photoViews.add(0, photo);
                    Glide.with(this)
                            .load(participant.photo)
                            .listener(new RequestListener() {
								@Override
								public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
									return onReady((GlideDrawable) resource, (String) model, (Target<GlideDrawable>) target, isFromMemoryCache, isFirstResource);
								}
								@Override
								public boolean onException(Exception exception, Object model, Target target, boolean isFirstResource) {
									return onFailed(exception, (String) model, target, isFirstResource);
								}
								
								public boolean onFailed(Exception exception, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    // Image loading failed, show the view anyway
                                    photo.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
									return false;
								}
								public boolean onReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    photo.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
									return false;
								}
                            })
                            .into(photo);
                    // Add clicker for alien profile (possible opens)
                    if (participant.id != MambaApplication.getSettings().getUserID()) {
                        photoViewLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() instanceof OpenAlienProfileSupplier) {
                                    ((OpenAlienProfileSupplier) getActivity()).openProfile(participant.id, response.placeCode);
                                }
                            }
                        });
                    }

                    // Index 1 keeps the fixed add item at index 0.
                    contentLayout.addView(photoViewLayout, 1);
                }

                // latestLid takes the lid of the response's first entry whether or not that entry
                // was new; an empty response leaves it unchanged.
                if (i == 0) { // Save first in a list photoline item for next requests
                    latestLid = participant.lid;
                }
            }

            // Cut the excess images from the list
            int childCount = contentLayout.getChildCount(); // with "Ride on photoline"
            // The child count includes the add item, so removing from index maxVisibleItems keeps
            // it plus maxVisibleItems - 1 photos; e.g. 26 allowed with 30 children removes 4 views
            // starting at index 26.
            if (childCount > maxVisibleItems) {
                // Remove excess views (all from end)
                contentLayout.removeViews(maxVisibleItems, childCount - maxVisibleItems);
                // Trims photoViews to at most maxVisibleItems - 1 entries, dropping the oldest
                // from the end.
                i = photoViews.size() - 1;
                for (; i >= maxVisibleItems - 1; --i) {
                    photoViews.remove(i);
                }
            }
        }
    }

}
