/*
 * Shows a paged grid of top-rated photos for a selectable period, asking a data service for pages
 * of 30 and appending each reply as it arrives. A reload resets the offset, empties the grid and
 * asks for the first page; the adapter keeps a dummy item at the end, and binding that item asks
 * for the next page. Requests and replies are matched through action strings built from the period
 * and a first-or-next flag, which the intent filter registers and onResponseReceive checks before
 * using a reply. The period comes from saved state or the action bar spinner, and tapping a photo
 * opens its profile through the hosting activity.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.DefaultSwitchMode;
import ru.lorrevio.client.model.diva.DivaPhoto;
import ru.lorrevio.client.model.diva.DivaRatingPeriod;
import ru.lorrevio.client.ui.OpenAlienProfileSupplier;
import ru.lorrevio.client.ui.SwitchMode;
import ru.lorrevio.client.ui.adapter.MambaBaseAdapter;
import ru.lorrevio.client.util.MambaUtils;

@DefaultSwitchMode(SwitchMode.LOADING)
public class DivaRatingFragment extends MambaFragment {

    /**
     * Passes the given bundle straight through as the fragment's arguments.
     */
    public static DivaRatingFragment newInstance(Bundle bundle) {
        DivaRatingFragment divaRatingFragment = new DivaRatingFragment();
        divaRatingFragment.setArguments(bundle);
        return divaRatingFragment;
    }

    @InjectView(R.id.diva_rating_grid)
    GridView gridView;

    @InjectView(R.id.diva_rating_empty)
    TextView emptyView;

    /**
     * Current rating period; its ordinal is what gets saved and what the spinner position maps to.
     */
    private DivaRatingPeriod period = DivaRatingPeriod.TWO_WEEKS;

    /**
     * Number of photos received since the last reload, used as the offset of the next page
     * request; it grows by each reply's length.
     */
    private int offset = 0;

    /**
     * Offset of the last page request sent, so the dummy item asks for each page only once.
     */
    private int requestedOffset = -1;

    /**
     * When false, the next reload skips the progress animation and loading view once, then sets
     * this back to true.
     */
    private boolean progressShown;

    /**
     * Set only if the hosting activity implements the interface; otherwise it stays null and taps
     * on photos do nothing.
     */
    private OpenAlienProfileSupplier profileSupplier;

    public class DivaRatingAdapter extends MambaBaseAdapter<DivaPhoto> {
        private Set<ImageView> loadedImages = new HashSet<>();

        public DivaRatingAdapter(Context context) {
            // Starts with an empty list; the fragment fills it through setPhotos.
            super(context, new ArrayList<DivaPhoto>());
        }

        @Override
        protected View generateCustomView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled cells keep their holder as the view tag, so binding them skips the view
            // lookup.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_diva_rating, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DivaPhoto divaPhoto = (DivaPhoto) getItem(position);
            // Places are 1-based: the item at position 0 shows 1.
            holder.place.setText(Integer.toString(position + 1));
            if (divaPhoto.dummy) {
                // the trailing placeholder item triggers loading of the next page
                holder.avatar.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.info.setVisibility(View.GONE);
                // A recycled cell may still carry a photo's click listener, so it is removed here.
                convertView.setOnClickListener(null);
                // This runs during view binding. Only the first bind of the dummy for the current
                // offset sends a request.
                loadNextPage();
            } else {
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (profileSupplier != null) {
                            profileSupplier.openProfile(divaPhoto.profile.userId, -1);
                        }
                    }

                });
                holder.info.setVisibility(View.VISIBLE);
                // Rounds to one decimal: a rating of 4.37 becomes 43.7, rounds to 44 and shows as
                // 4.4.
                holder.score.setText(Double.toString(Math.round(divaPhoto.rating * 10.0) / 10.0));
                if (TextUtils.isEmpty(divaPhoto.url)) {
                    holder.setEmptyPhoto();
                } else {
                    // The spinner shows until one of the listener callbacks below swaps in the
                    // avatar.
                    holder.avatar.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.VISIBLE);
                    final ViewHolder capturedHolder = holder;
                    Glide.with((Context) mContext)
                            .load(divaPhoto.url)
                            .error(R.drawable.ic_list_no_photo)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    return showErrorPlaceholder(exception, model, target, isFirstResource);
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    return showLoadedImage(resource, model, target, isFromMemoryCache, isFirstResource);
                                }

                                // Returning false leaves Glide to show the error drawable set
                                // above; the padding and CENTER scale keep that small icon
                                // centred.
                                public boolean showErrorPlaceholder(Exception exception, String model, Target<GlideDrawable> target, boolean isFirstResource ) {
                                    int padding = 32;
                                    capturedHolder.avatar.setPadding(padding, padding, padding, padding);
                                    capturedHolder.avatar.setScaleType(ImageView.ScaleType.CENTER);
                                    capturedHolder.avatar.setVisibility(View.VISIBLE);
                                    capturedHolder.progress.setVisibility(View.GONE);
                                    return false;
                                }

                                // Returning false lets Glide put the loaded image into the avatar;
                                // padding is cleared and CENTER_CROP applied because a recycled
                                // view may still have the error placeholder's settings.
                                public boolean showLoadedImage(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    capturedHolder.avatar.setPadding(0, 0, 0, 0);
                                    capturedHolder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    capturedHolder.avatar.setVisibility(View.VISIBLE);
                                    capturedHolder.progress.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(capturedHolder.avatar);
                }
            }
            return convertView;
        }

        /**
         * Replaces all items and redraws the grid; both callers pass a new list, since passing the
         * adapter's own list would let clear empty it first.
         */
        public void setPhotos(List<DivaPhoto> photos) {
            mItems.clear();
            mItems.addAll(photos);
            loadedImages.clear();
            notifyDataSetChanged();
        }

        public List<DivaPhoto> getPhotos() {
            // Returns a copy, so onResponseReceive can edit it and hand it back to setPhotos
            // without the clear wiping it.
            return new ArrayList<DivaPhoto>(mItems);
        }

        public void freePicassoImages() {
        }

        public  class ViewHolder {
            @InjectView(R.id.diva_rating_progress)
            public View progress;
            @InjectView(R.id.diva_rating_info)
            public View info;
            @InjectView(R.id.diva_rating_avatar)
            public ImageView avatar;
            @InjectView(R.id.diva_rating_place)
            public TextView place;
            @InjectView(R.id.diva_rating_score)
            public TextView score;

            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }

            /**
             * Used when a photo has no URL: it hides the spinner and shows a padded local
             * placeholder instead of loading anything.
             */
            public void setEmptyPhoto() {
                progress.setVisibility(View.GONE);
                int padding = 32;
                avatar.setPadding(padding, padding, padding, padding);
                avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                avatar.setVisibility(View.VISIBLE);
                avatar.setImageResource(R.drawable.no_photo_girl);
            }
        }
    }

    private DivaRatingAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OpenAlienProfileSupplier) {
            profileSupplier = (OpenAlienProfileSupplier) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diva_rating, container,
                false);
        return wrapInLayoutSwitcher(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created before the first reload, which empties it.
        adapter = new DivaRatingAdapter(getActivity());
        gridView.setAdapter(adapter);
        if (savedInstanceState != null) {
            // Restores the period saved by onSaveInstanceState under the same key, stored as an
            // ordinal.
            period = DivaRatingPeriod.values()[savedInstanceState.getInt("period")];
        }
        // The first reload from here shows the loading view.
        progressShown = true;
        reload();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.diva_rating, menu);
        MenuItem item = menu.findItem(R.id.diva_menu_rating_period);
        // The local names period and adapter shadow the fields, so the listener writes the field
        // through DivaRatingFragment.this.
        Spinner period = (Spinner) MenuItemCompat.getActionView(item);
        SpinnerAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, new String[]{
                getString(R.string.diva_rating_period_two_weeks),
                getString(R.string.diva_rating_period_month)
        });
        ((ArrayAdapter) adapter).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        period.setAdapter(adapter);
        period.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position is used as an enum ordinal, so the two entries must stay in
                // the enum's declaration order.
                DivaRatingFragment.this.period = DivaRatingPeriod.values()[i];
                reload();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Cleared so that the reload reached from this selection skips the loading view once.
        progressShown = false;
        // this.period is the field here, not the local spinner.
        period.setSelection(this.period.ordinal());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("period", period.ordinal());
    }

    @Override
    public void onDetach() {
        adapter.freePicassoImages();
        super.onDetach();
    }

    @Override
    public void onRefreshPressed() {
        // Refresh starts over from the first page of the current period.
        reload();
    }

    private void reload() {
        reloadForPeriod(period);
    }

    private void reloadForPeriod(DivaRatingPeriod period) {
        // Only a fragment that is visible to the user reloads; otherwise nothing changes, offset
        // included.
        if (getUserVisibleHint() && isVisible()) {
            if (progressShown) {
                startProgressActionAnimation();
                showLoadingView();
            } else {
                progressShown = true;
            }
            // Setting offset to 0 makes both the request and the expected reply use the first-page
            // action.
            offset = 0;
            // Emptying the grid also drops the dummy item, so no next-page request starts until
            // the first page arrives.
            adapter.setPhotos(new ArrayList<DivaPhoto>(0));
            gridView.smoothScrollToPosition(0);
            requestPhotos(period);
        }
    }

    private void loadNextPage() {
        // Example: after a first page of 30 arrives, offset is 30 while requestedOffset is still
        // 0, so binding the dummy sends one request; further binds before the reply find both at
        // 30 and do nothing.
        if (requestedOffset != offset) {
            requestPhotos(period);
        }
    }

    private void requestPhotos(DivaRatingPeriod period) {
        // Recorded before sending, so loadNextPage sees this page as already asked for.
        requestedOffset = offset;
        Bundle getParams = new Bundle();
        getParams.putString("type", period.getTypeParameter());
        getParams.putInt("limit", 30);
        getParams.putInt("offset", offset);
        // This action string is also an intent filter action and the response extra key.
        startDataService(getParams, null, topAction(period, offset == 0));
    }

    /**
     * The top request's action names the period and whether the page is its first, so that a reply
     * to a request sent before a reload or a period switch can be told apart.
     */
    private static String topAction(DivaRatingPeriod period, boolean firstPage) {
        // Two suffixes are appended to a base action, giving a different string for each period
        // and page kind.
        return MambaUtils.appendActionSuffix(MambaUtils.appendActionSuffix("api.v5.diva.gettop.action",
                period.name()), firstPage ? "first" : "next");
    }

    @Override
    protected IntentFilter getIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // Registers both actions for every period, so replies of any kind match the filter and
        // onResponseReceive decides which to use.
        for (DivaRatingPeriod period : DivaRatingPeriod.values()) {
            intentFilter.addAction(topAction(period, true));
            intentFilter.addAction(topAction(period, false));
        }
        return intentFilter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // The replies come in the order of their requests. One for another period, a first page
        // once one is shown, or a later page before the first (sent before a reload) is skipped.
        if (!intent.hasExtra(topAction(period, offset == 0))) {
            return;
        }
        stopProgressActionAnimation();
        showNormalView();
        // The page is read under the intent's action, which is the same string as the key checked
        // above.
        DivaPhoto[] divaPhotos = (DivaPhoto[]) intent.getParcelableArrayExtra(intent.getAction());
        // Offset moves past the page just received, for example from 30 to 60 after a full page.
        offset += divaPhotos.length;
        List<DivaPhoto> photos = adapter.getPhotos();
        // The old dummy is removed so the new page lands right after the real photos.
        if (photos.size() > 0 && photos.get(photos.size() - 1).dummy) {
            photos.remove(photos.size() - 1);
        }
        // A dummy is added again only for a non-empty page; an empty page leaves none, which ends
        // paging.
        if (divaPhotos.length > 0) {
            photos.addAll(Arrays.asList(divaPhotos));
            DivaPhoto divaPhoto = new DivaPhoto();
            divaPhoto.dummy = true;
            photos.add(divaPhoto);
            gridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        adapter.setPhotos(photos);
        // Offset is still zero only when the first page came back empty, so the empty text
        // replaces the grid.
        if (offset == 0) {
            gridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
