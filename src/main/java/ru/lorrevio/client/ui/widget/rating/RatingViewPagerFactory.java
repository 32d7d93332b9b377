package ru.lorrevio.client.ui.widget.rating;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.RatingParticipant;
import ru.lorrevio.client.ui.OpenAlienProfileSupplier;
import ru.lorrevio.client.ui.widget.NameWithAgeTextView;

/**
 * Builds the list helper for the rating screen's pager view: one participant card per page, the
 * current card centred with its neighbours showing at the sides.
 */
public final class RatingViewPagerFactory {

    private RatingViewPagerFactory() {
    }

    /**
     * @param fragmentManager manager of the screen that holds the pager; the cards are fragments
     * @param pagerView       the view from the layout; it must be a ViewPager
     * @param metrics         display size, which sizes the card photos
     * @param cardOffset      space around each card
     */
    public static AbsRatingListHelper createHelper(FragmentManager fragmentManager, View pagerView,
                                                   DisplayMetrics metrics, ParticipantCardOffset cardOffset) {
        if (pagerView instanceof ViewPager) {
            return new ViewPagerRatingListHelper(fragmentManager, (ViewPager) pagerView, metrics, cardOffset);
        }
        throw new IllegalArgumentException("Unsupported rating view: " + pagerView);
    }

    /**
     * Cards in a ViewPager. The pager's padding is the card offset and its children draw into the
     * padding, so the cards beside the current one peek in from the sides.
     */
    private static class ViewPagerRatingListHelper extends AbsRatingListHelper {

        private final ViewPager pager;
        private final ParticipantPagerAdapter adapter;
        private final int cardWidth;
        private final int cardHeight;

        ViewPagerRatingListHelper(FragmentManager fragmentManager, ViewPager pager, DisplayMetrics metrics,
                                  ParticipantCardOffset cardOffset) {
            this.pager = pager;
            final int sideOffset = Math.round(cardOffset.width);
            final int verticalOffset = Math.round(cardOffset.height);
            // The card photo is decoded at the card's size rather than the picture's full size.
            cardWidth = Math.max(1, metrics.widthPixels - 2 * sideOffset);
            cardHeight = Math.max(1, metrics.heightPixels - 2 * verticalOffset);

            pager.setPadding(sideOffset, verticalOffset, sideOffset, verticalOffset);
            pager.setClipToPadding(false);
            // Half the side offset between cards leaves the other half of a neighbour visible.
            pager.setPageMargin(sideOffset / 2);
            pager.setOffscreenPageLimit(2);

            adapter = new ParticipantPagerAdapter(fragmentManager);
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    onParticipantShown(position);
                }
            });
        }

        @Override
        public void setListVisible(boolean visible) {
            pager.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getCurrentPosition() {
            return pager.getCurrentItem();
        }

        @Override
        public void setCurrentPosition(int position) {
            pager.setCurrentItem(position, false);
        }

        @Override
        protected void onParticipantsReplaced() {
            adapter.notifyDataSetChanged();
            pager.setCurrentItem(0, false);
            // A first page that is already short of cards asks for the next one at once.
            onParticipantShown(0);
        }

        @Override
        protected void onParticipantsAdded() {
            adapter.notifyDataSetChanged();
        }

        private class ParticipantPagerAdapter extends FragmentStatePagerAdapter {

            ParticipantPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public Fragment getItem(int position) {
                return ParticipantCardFragment.newInstance(participants.get(position), position + 1, placeCode,
                        cardWidth, cardHeight);
            }

            @Override
            public int getCount() {
                return participants.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // Cards are rebuilt on every change, since a reload puts other participants at the
                // same positions.
                return PagerAdapter.POSITION_NONE;
            }
        }
    }

    /**
     * One participant card: photo, place and name with age. A tap opens the participant's profile
     * through the host activity.
     */
    public static class ParticipantCardFragment extends Fragment {

        private static final String ARG_PARTICIPANT = "rating.participant";
        private static final String ARG_PLACE = "rating.place";
        private static final String ARG_PLACE_CODE = "rating.place.code";
        private static final String ARG_CARD_WIDTH = "rating.card.width";
        private static final String ARG_CARD_HEIGHT = "rating.card.height";

        static ParticipantCardFragment newInstance(RatingParticipant participant, int place, int placeCode,
                                                   int cardWidth, int cardHeight) {
            Bundle args = new Bundle();
            args.putParcelable(ARG_PARTICIPANT, participant);
            args.putInt(ARG_PLACE, place);
            args.putInt(ARG_PLACE_CODE, placeCode);
            args.putInt(ARG_CARD_WIDTH, cardWidth);
            args.putInt(ARG_CARD_HEIGHT, cardHeight);
            ParticipantCardFragment fragment = new ParticipantCardFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.rating_participant_card, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final Bundle args = getArguments();
            final RatingParticipant participant = args.getParcelable(ARG_PARTICIPANT);
            final int placeCode = args.getInt(ARG_PLACE_CODE);

            TextView placeView = (TextView) view.findViewById(R.id.tv_participant_place);
            placeView.setText(String.valueOf(args.getInt(ARG_PLACE)));

            NameWithAgeTextView nameView = (NameWithAgeTextView) view.findViewById(R.id.tv_participant_name);
            nameView.setName(participant.name);
            // An age of zero or below is not shown.
            nameView.setAge(participant.age > 0 ? String.valueOf(participant.age) : null);

            final ImageView photoView = (ImageView) view.findViewById(R.id.iv_participant_photo);
            final View progress = view.findViewById(R.id.progress_participant_photo);
            if (TextUtils.isEmpty(participant.photoUrl)) {
                progress.setVisibility(View.GONE);
                photoView.setScaleType(ImageView.ScaleType.CENTER);
                photoView.setImageResource(R.drawable.ic_list_no_photo);
            } else {
                progress.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(participant.photoUrl)
                        .override(args.getInt(ARG_CARD_WIDTH), args.getInt(ARG_CARD_HEIGHT))
                        .centerCrop()
                        .error(R.drawable.ic_list_no_photo)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                progress.setVisibility(View.GONE);
                                // False lets Glide put the error drawable into the view.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                progress.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(photoView);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof OpenAlienProfileSupplier) {
                        ((OpenAlienProfileSupplier) getActivity()).openProfile(participant.userId, placeCode);
                    }
                }
            });
        }
    }
}
