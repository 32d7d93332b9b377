/*
 * Shows award winners grouped by date period in one list. On view creation and on refresh it
 * empties the list and sends the winners request without parameters; the first reply builds a
 * header per period, each followed by a placeholder row, shows the current period's winners at
 * once and requests every other period that has awards. Replies come back through
 * onResponseReceive for both actions in getIntentFilter; each later reply replaces its period's
 * placeholder, found through the adapter's periodPositions map. Tapping a winner opens that
 * profile when the host activity implements OpenAlienProfileSupplier.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.DefaultSwitchMode;
import ru.lorrevio.client.model.diva.DivaAward;
import ru.lorrevio.client.model.diva.DivaAwardPeriod;
import ru.lorrevio.client.model.response.DivaAwardsResponse;
import ru.lorrevio.client.ui.OpenAlienProfileSupplier;
import ru.lorrevio.client.ui.SwitchMode;
import ru.lorrevio.client.ui.adapter.MambaBaseAdapter;

@DefaultSwitchMode(SwitchMode.LOADING)
public class DivaAwardsFragment extends MambaFragment {

    @InjectView(R.id.users_list)
    ListView usersList;

    @InjectView(R.id.users_empty)
    TextView usersEmpty;

    /**
     * Created in onViewCreated, and both loadAwards and onDetach use it, so they depend on the
     * view having been created first.
     */
    private DivaAwardsAdapter adapter;
    /**
     * Stays null unless the host activity implements OpenAlienProfileSupplier, and winner clicks
     * then do nothing.
     */
    private OpenAlienProfileSupplier profileSupplier;

    /**
     * HEADER is a period title, PARTICIPANT a winner, LOADING the placeholder while a period with
     * awards is requested, INFORMATION the row for a period without winners.
     */
    enum DivaAwardsItemType {
        HEADER, PARTICIPANT, INFORMATION, LOADING;
    }

    /**
     * One list row; which fields are filled depends on type, and INFORMATION and LOADING rows
     * carry only the type.
     */
    class DivaAwardsItem {

        public DivaAwardsItemType type;

        // For HEADER:
        public long start;
        /**
         * start and end are copied from a period and multiplied by 1000 when formatted, so they
         * hold seconds; setHeaders rebuilds the period key from them.
         */
        public long end;
        public String header;
        /**
         * Chooses the placeholder after the header: LOADING when true, INFORMATION when false.
         */
        public boolean hasAwards;

        // For PARTICIPANT:
        public String photo;
        public String description;
        public String name;
        /**
         * Already formatted text from diva_award_place, not the raw place number.
         */
        public String place;
        /**
         * Passed to openProfile when the row is clicked.
         */
        public int uid;

        public DivaAwardsItem(DivaAwardsItemType type) {
            this.type = type;
        }
    }

    /**
     * Kept in a winner row's tag so a recycled view is reused only for another winner.
     */
    public class DivaAwardsUserInfoViewHolder {
        @InjectView(R.id.users_list_info_line_primary)
        public TextView textPrimary;

        @InjectView(R.id.users_list_info_line_secondary)
        public TextView textSecondary;

        @InjectView(R.id.users_list_info_line_tertiary)
        public TextView textTertiary;

        @InjectView(R.id.user_info_avatar)
        public ImageView avatar;

        @InjectView(R.id.user_info_progress)
        public View progress;

        public DivaAwardsUserInfoViewHolder(View rootView) {
            ButterKnife.inject(this, rootView);
        }
    }

    public class DivaAwardsHeaderViewHolder {
        @InjectView(R.id.user_info_header_title)
        public TextView header;

        public DivaAwardsHeaderViewHolder(View rootView) {
            ButterKnife.inject(this, rootView);
        }
    }

    /**
     * Passes extras through as the fragment's arguments.
     */
    public static DivaAwardsFragment newInstance(Bundle extras) {
        DivaAwardsFragment fragment = new DivaAwardsFragment();
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OpenAlienProfileSupplier) {
            profileSupplier = (OpenAlienProfileSupplier) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return wrapInLayoutSwitcher(inflater.inflate(R.layout.fragment_users_list_with_info, container, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before loadAwards, which clears its items.
        adapter = new DivaAwardsAdapter(getActivity());

        usersList.setAdapter(adapter);

        loadAwards();
    }

    @Override
    public void onRefreshPressed() {
        loadAwards();
    }

    @Override
    public void onDetach() {
        adapter.release();
        super.onDetach();
    }

    private void loadAwards() {
        startProgressActionAnimation();
        showLoadingView();

        // An empty item list is what makes onResponseReceive treat the next reply as the first one
        // that builds headers.
        adapter.setItems(new ArrayList<DivaAwardsItem>());

        startDataService(null, null, "api.v5.diva.winners.action");
    }

    private void loadAwardsForPeriod(long start, long end) {
        Bundle getParams = new Bundle();
        getParams.putLong("start_date", start);
        getParams.putLong("end_date", end);

        // A period's request carries the ":period" suffix, so its reply can be told from the
        // first reply that builds the headers.
        startDataService(getParams, null, "api.v5.diva.winners.action:period");
    }

    /**
     * Builds one PARTICIPANT row per winner and splices them in at the placeholder of
     * response.currentPeriod; the lookup finds that slot only if DivaAwardPeriod treats two
     * instances with equal start and end as equal.
     */
    private void showAwards(DivaAwardsResponse response) {
        List<DivaAwardsItem> awards = new ArrayList<>();

        DivaAwardsItem award;

        for (DivaAward winner : response.awards) {
            award = new DivaAwardsItem(DivaAwardsItemType.PARTICIPANT);
            award.photo = winner.url;
            award.description = winner.gift;
            award.name = winner.profile.name;
            award.place = getString(R.string.diva_award_place, winner.place);
            award.uid = winner.profile.userId;

            awards.add(award);
        }

        adapter.replacePeriodItems(response.currentPeriod, awards);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Both actions are listed so that replies to the first request and to each period request
        // are received.
        IntentFilter filter = new IntentFilter("api.v5.diva.winners.action");
        filter.addAction("api.v5.diva.winners.action:period");
        return filter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // Each reply is stored under an extra whose key is the action name itself.
        DivaAwardsResponse response = intent.getParcelableExtra(intent.getAction());

        // The first response builds the period headers and requests the remaining periods
        if (adapter.getItems().size() == 0) {
            // A period's reply that was sent before a refresh arrives ahead of the new first
            // reply and is skipped.
            if (!"api.v5.diva.winners.action".equals(intent.getAction())) {
                return;
            }

            List<DivaAwardsItem> headers = new ArrayList<>();

            DivaAwardsItem header;
            // "d LLL" gives the day number followed by the stand-alone month abbreviation in the
            // default locale.
            final SimpleDateFormat format = new SimpleDateFormat("d LLL");

            for (DivaAwardPeriod period : response.periods) {
                header = new DivaAwardsItem(DivaAwardsItemType.HEADER);
                header.start = period.start;
                header.end = period.end;

                header.header = getString(R.string.diva_award_date_range,
                        format.format(new Date(period.start * 1000)),
                        format.format(new Date(period.end * 1000)));

                header.hasAwards = period.hasAwards();

                headers.add(header);
            }

            // Headers must be in place before showAwards, since replacePeriodItems looks up
            // positions that setHeaders records.
            adapter.setHeaders(headers);

            // The current period is filled from this same reply; every other period with awards
            // gets its own request, and periods without awards keep their INFORMATION row.
            for (DivaAwardPeriod period : response.periods) {
                if (period.equals(response.currentPeriod)) {
                    showAwards(response);
                } else if (period.hasAwards()) {
                    loadAwardsForPeriod(period.start, period.end);
                }
            }

            // Switches to the list after the first reply even though other periods may still show
            // LOADING rows.
            stopProgressActionAnimation();
            showNormalView();

            usersList.setVisibility(View.VISIBLE);
            usersEmpty.setVisibility(View.GONE);
        } else {
            // Any reply that arrives while the list is not empty, whichever action it carries,
            // fills the period named by its currentPeriod.
            showAwards(response);
        }
    }

    class DivaAwardsAdapter extends MambaBaseAdapter<DivaAwardsItem> {

        private Set<ImageView> loadedAvatars = new HashSet<>();
        /**
         * Maps each period to the index of its placeholder row in mItems and is shifted whenever
         * rows are inserted ahead of a later period.
         */
        private Map<DivaAwardPeriod, Integer> periodPositions = new HashMap<>();

        public DivaAwardsAdapter(Context context) {
            super(context, new ArrayList<DivaAwardsItem>());
        }

        @Override
        protected View generateCustomView(int position, View view, ViewGroup parent) {
            View resultView;
            final DivaAwardsItem item = (DivaAwardsItem) getItem(position);

            switch (item.type) {
                case PARTICIPANT:
                    final DivaAwardsUserInfoViewHolder holderUserInfo;

                    // The tag check keeps a recycled header view from being used as a winner row.
                    if (view != null && view.getTag() instanceof DivaAwardsUserInfoViewHolder) {
                        holderUserInfo = (DivaAwardsUserInfoViewHolder) view.getTag();
                    } else {
                        view = mInflater.inflate(R.layout.list_item_user_with_info, parent, false);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (profileSupplier != null) {
                                    profileSupplier.openProfile(item.uid, -1);
                                }
                            }
                        });

                        holderUserInfo = new DivaAwardsUserInfoViewHolder(view);
                        view.setTag(holderUserInfo);
                    }

                    holderUserInfo.textPrimary.setText(item.description);
                    holderUserInfo.textSecondary.setText(item.name);
                    holderUserInfo.textTertiary.setText(item.place);

                    // The avatar stays hidden behind the progress view until one of the Glide
                    // callbacks runs.
                    holderUserInfo.avatar.setVisibility(View.GONE);
                    holderUserInfo.progress.setVisibility(View.VISIBLE);

                    final DivaAwardsUserInfoViewHolder holder = holderUserInfo;

                    Glide.with((Context) mContext)
                            .load(item.photo)
                            .error(R.drawable.ic_list_no_photo)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                // Both callbacks return false, so Glide still sets the loaded
                                // photo or the error drawable into the avatar itself.
                                @Override
                                public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                    // The error drawable is centred without scaling, while a
                                    // loaded photo is cropped to fill the view.
                                    holder.avatar.setScaleType(ImageView.ScaleType.CENTER);
                                    holder.avatar.setVisibility(View.VISIBLE);
                                    holder.progress.setVisibility(View.GONE);

                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                                    holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    holder.avatar.setVisibility(View.VISIBLE);
                                    holder.progress.setVisibility(View.GONE);

                                    return false;
                                }
                            })
                            .into(holderUserInfo.avatar);

                    resultView = view;
                    break;
                case HEADER:
                    final DivaAwardsHeaderViewHolder holderHeader;

                    if (view != null && view.getTag() instanceof DivaAwardsHeaderViewHolder) {
                        holderHeader = (DivaAwardsHeaderViewHolder) view.getTag();
                    } else {
                        view = mInflater.inflate(R.layout.list_item_user_with_info_header, parent, false);

                        holderHeader = new DivaAwardsHeaderViewHolder(view);
                        view.setTag(holderHeader);
                    }

                    holderHeader.header.setText(item.header);

                    resultView = view;
                    break;
                case INFORMATION:
                    // INFORMATION and LOADING rows are inflated anew on every call and never reuse
                    // the recycled view.
                    resultView = mInflater.inflate(R.layout.list_item_diva_awards_info, parent, false);
                    break;
                case LOADING:
                    resultView = mInflater.inflate(R.layout.list_item_diva_awards_loading, parent, false);
                    break;
                default:
                    resultView = null;
                    break;
            }

            return resultView;
        }

        /**
         * Replaces every row at once; periodPositions is left untouched here, and setHeaders
         * resets it on its own.
         */
        public void setItems(List<DivaAwardsItem> items) {
            mItems.clear();
            mItems.addAll(items);

            loadedAvatars.clear();

            notifyDataSetChanged();
        }

        public void setHeaders(List<DivaAwardsItem> headers) {
            periodPositions.clear();

            List<DivaAwardsItem> items = new ArrayList<>();

            // Each header adds two rows, so the placeholder for the k-th header (counting from 0)
            // lands at 2k+1: two periods give placeholders at 1 and 3.
            int position = -1;

            // Each header is followed by one placeholder item whose position is remembered per period
            for (DivaAwardsItem header : headers) {
                // Throws before setItems runs, so a bad list leaves the current rows unchanged.
                if (header.type != DivaAwardsItemType.HEADER) {
                    throw new IllegalArgumentException("DivaAwardsFragment.DivaAwardsAdapter.setHeaders(): one of the items is not a header");
                }

                items.add(header);

                if (header.hasAwards) {
                    items.add(new DivaAwardsItem(DivaAwardsItemType.LOADING));
                } else {
                    items.add(new DivaAwardsItem(DivaAwardsItemType.INFORMATION));
                }

                position += 2;

                // A fresh key with only the bounds set, which replies are later matched against.
                DivaAwardPeriod period = new DivaAwardPeriod();
                period.start = header.start;
                period.end = header.end;

                periodPositions.put(period, position);
            }

            setItems(items);
        }

        /**
         * Example: placeholders at 1 and 3, and the first period gets 3 winners; index 1 is
         * removed, the winners fill 1 to 3, and the second period's entry moves from 3 to 3 + 3 -
         * 1 = 5.
         */
        public void replacePeriodItems(DivaAwardPeriod period, List<DivaAwardsItem> items) {
            Integer pos = periodPositions.get(period);

            // A period with no recorded slot changes nothing, though the list is still refreshed.
            if (pos != null) {
                int position = pos.intValue();

                mItems.remove(position);

                // An empty reply puts an INFORMATION row in the same slot, so the row count and
                // the later positions stay the same.
                if (items == null || items.size() == 0) {
                    mItems.add(position, new DivaAwardsItem(DivaAwardsItemType.INFORMATION));
                } else {
                    mItems.addAll(position, items);
                    // The later periods' placeholders moved down by the rows added here.
                    for (Map.Entry<DivaAwardPeriod, Integer> entry : periodPositions.entrySet()) {
                        // Only entries after the replaced slot move; the replaced period keeps its
                        // own index.
                        if (entry.getValue() > position) {
                            entry.setValue(entry.getValue() + items.size() - 1);
                        }
                    }
                }
            }

            // Runs on every path, so the list redraws even when nothing was replaced.
            notifyDataSetChanged();
        }

        public void release() {
        }
    }
}
