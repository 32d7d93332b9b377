package ru.lorrevio.client.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.DefaultSwitchMode;
import ru.lorrevio.client.model.diva.DivaPhoto;
import ru.lorrevio.client.model.diva.DivaRatingPeriod;
import ru.lorrevio.client.ui.SwitchMode;
import ru.lorrevio.client.ui.adapter.MambaBaseAdapter;
import ru.lorrevio.client.util.MambaUtils;

/**
 * The user's own photos in the photo contest: each with its place and score in the top for the
 * default period (two weeks). The top is read page by page until its end, and the user's photos
 * are picked out of it; the place is the photo's position in the whole top.
 */
@DefaultSwitchMode(SwitchMode.LOADING)
public class DivaMyParticipationFragment extends MambaFragment {

    /**
     * Page size of the top requests, as on the rating tab.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * The top request with this fragment's suffix, so the rating tab's requests and these do not
     * reach each other's receivers.
     */
    private final String topAction = MambaUtils.appendActionSuffix("api.v5.diva.gettop.action",
            getClass().getSimpleName());

    private GridView gridView;
    private TextView emptyView;
    private MyPhotosAdapter adapter;

    /**
     * Photos of the top read so far; the next page starts here.
     */
    private int offset = 0;

    /**
     * The user's photos found so far, and their places (1-based), at the same indexes.
     */
    private final ArrayList<DivaPhoto> myPhotos = new ArrayList<DivaPhoto>();
    private final ArrayList<Integer> myPlaces = new ArrayList<Integer>();

    public static DivaMyParticipationFragment newInstance(Bundle bundle) {
        DivaMyParticipationFragment fragment = new DivaMyParticipationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diva_rating, container, false);
        gridView = (GridView) view.findViewById(R.id.diva_rating_grid);
        emptyView = (TextView) view.findViewById(R.id.diva_rating_empty);
        emptyView.setText(R.string.diva_my_participation_empty);
        return wrapInLayoutSwitcher(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new MyPhotosAdapter(getActivity());
        gridView.setAdapter(adapter);
        reload();
    }

    @Override
    public void onRefreshPressed() {
        reload();
    }

    private void reload() {
        startProgressActionAnimation();
        showLoadingView();
        offset = 0;
        myPhotos.clear();
        myPlaces.clear();
        requestPage();
    }

    private void requestPage() {
        Bundle getParams = new Bundle();
        getParams.putString("type", DivaRatingPeriod.TWO_WEEKS.getTypeParameter());
        getParams.putInt("limit", PAGE_SIZE);
        getParams.putInt("offset", offset);
        startDataService(getParams, null, topAction);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return new IntentFilter(topAction);
    }

    @Override
    public void onResponseReceive(Intent intent) {
        if (!intent.hasExtra(topAction)) {
            return;
        }
        DivaPhoto[] page = (DivaPhoto[]) intent.getParcelableArrayExtra(topAction);
        final int myId = MambaApplication.getSettings().getUserID();
        for (int i = 0; i < page.length; i++) {
            DivaPhoto photo = page[i];
            if (isMine(photo, myId)) {
                myPhotos.add(photo);
                myPlaces.add(offset + i + 1);
            }
        }
        offset += page.length;

        // A full page means the top may go on; a shorter one is its end.
        if (page.length == PAGE_SIZE) {
            requestPage();
        } else {
            showMyPhotos();
        }
    }

    private static boolean isMine(DivaPhoto photo, int myId) {
        return photo.anketaId == myId || (photo.profile != null && photo.profile.userId == myId);
    }

    private void showMyPhotos() {
        stopProgressActionAnimation();
        showNormalView();
        adapter.setPhotos(myPhotos, myPlaces);
        final boolean empty = myPhotos.isEmpty();
        gridView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Own photos with their places; uses the rating tab's item layout.
     */
    private static class MyPhotosAdapter extends MambaBaseAdapter<DivaPhoto> {

        private final ArrayList<Integer> places = new ArrayList<Integer>();

        MyPhotosAdapter(Context context) {
            super(context, new ArrayList<DivaPhoto>());
        }

        void setPhotos(List<DivaPhoto> photos, List<Integer> photoPlaces) {
            mItems.clear();
            mItems.addAll(photos);
            places.clear();
            places.addAll(photoPlaces);
            notifyDataSetChanged();
        }

        @Override
        protected View generateCustomView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_diva_rating, parent, false);
            }
            DivaPhoto photo = getItem(position);
            ImageView avatar = (ImageView) convertView.findViewById(R.id.diva_rating_avatar);
            TextView place = (TextView) convertView.findViewById(R.id.diva_rating_place);
            TextView score = (TextView) convertView.findViewById(R.id.diva_rating_score);
            convertView.findViewById(R.id.diva_rating_progress).setVisibility(View.GONE);
            convertView.findViewById(R.id.diva_rating_info).setVisibility(View.VISIBLE);

            place.setText(String.valueOf(places.get(position)));
            // One decimal, as on the rating tab: 4.26 shows as 4.3.
            score.setText(Double.toString(Math.round(photo.rating * 10.0) / 10.0));
            if (TextUtils.isEmpty(photo.url)) {
                avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                avatar.setImageResource(R.drawable.no_photo_girl);
            } else {
                avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(mContext).load(photo.url).error(R.drawable.ic_list_no_photo).into(avatar);
            }
            return convertView;
        }
    }
}
