/*
 * Displays one profile passed in the fragment arguments, either the user's own or someone else's,
 * depending on the isSelf flag. onCreate reads the profile and the flag, and every onResume
 * rebinds all sections into views filled by ProfileDetailsFragment$$ViewInjector. isSelf hides the
 * online status and the top spring view, adds an edit menu that calls back into the activity, and
 * shows every interest in the plain style. The fragment listens for no data responses.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import java.text.DecimalFormat;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.DefaultSwitchMode;
import ru.lorrevio.client.model.Interest;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.question.ProfileQuestionGroup;
import ru.lorrevio.client.model.question.ProfileQuestionGroupField;
import ru.lorrevio.client.ui.ProfileEditSupplier;
import ru.lorrevio.client.ui.SwitchMode;
import ru.lorrevio.client.ui.widget.NameWithAgeTextView;

/**
 * Main fragment of information about user
 * <p/>
 * This fragment assisted for any profile: can be alien profile and self profile.
 * Profile for displaing pass through argument
 */
@DefaultSwitchMode(SwitchMode.DATA)
public class ProfileDetailsFragment extends MambaFragment {

    /**
     * Package-private rather than private because ProfileDetailsFragment$$ViewInjector assigns
     * these fields directly from the same package.
     */
    @InjectView(R.id.txt_username)
    NameWithAgeTextView nameView;
    @InjectView(R.id.txt_distance)
    TextView distanceView;
    @InjectView(R.id.txt_location)
    TextView locationView;
    @InjectView(R.id.txt_status_online)
    TextView onlineView;
    @InjectView(R.id.txt_status_offline)
    TextView offlineView;
    @InjectView(R.id.txt_greeting)
    TextView greetingView;
    @InjectView(R.id.txt_interests_title)
    TextView interestsTitleView;
    @InjectView(R.id.view_interests)
    ViewGroup interestsContainer;

    /**
     * Read from the "extra.profile.response" argument; the bind methods dereference it without
     * checks, so it must be present.
     */
    private MambaProfile profile;
    /**
     * Stays null when the host activity does not implement ProfileEditSupplier, and the edit
     * action then does nothing.
     */
    private ProfileEditSupplier editSupplier;

    private boolean isSelf = false;

    /**
     * The arguments must carry the profile and the "isSelf" flag that onCreate reads.
     */
    public static ProfileDetailsFragment newInstance(Bundle args) {
        ProfileDetailsFragment f = new ProfileDetailsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ProfileEditSupplier) {
            editSupplier = (ProfileEditSupplier) activity;
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        final Bundle args = getArguments();
        profile = args.getParcelable("extra.profile.response");
        isSelf = args.getBoolean("isSelf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return wrapInLayoutSwitcher(inflater.inflate(R.layout.fragment_profile_details, container, false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding runs on every resume, which is why the interest and about containers are emptied
        // before they are filled again.
        bindProfile();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isSelf) {
            inflater.inflate(R.menu.my_profile_general, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The edit item counts as handled even when there is no supplier or the profile is someone
        // else's.
        if (item.getItemId() == R.id.action_edit_profile) {
            if (null != editSupplier && isSelf) {
                editSupplier.openProfileEditor();
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;

    }

    private void bindProfile() {
        // The spring view is optional in the layout, so a missing one is skipped.
        View topSpringView = getContentView().findViewById(R.id.view_top_spring);
        if (null != topSpringView) {
            topSpringView.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        }

        // Name&age block
        bindNameAndAge();

        // Status
        bindStatus();

        // Location and distance
        bindLocation();

        // Greeting
        bindGreeting();

        bindInterests();

        // About filled sections (interests, film, education etc.)
        bindAboutSections();
    }


    //////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////// Data processing and binding ///////////////////////

    private void bindNameAndAge() {
        nameView.setName(profile.name);
        // A non-positive age is passed as null to the name view.
        nameView.setAge(profile.age > 0 ? String.valueOf(profile.age) : null);
    }

    private void bindLocation() {
        // Location
        StringBuilder sb = new StringBuilder();
        // The line is "zodiac. location", e.g. zodiac Z and location L give "Z. L"; without a
        // zodiac it starts with a single space.
        String zodiacStr = profile.zodiacName;
        if (!TextUtils.isEmpty(zodiacStr)) {
            sb.append(zodiacStr).append(".");
        }
        sb.append(" ");
        String locationOwnerStr = profile.getCountryWithCity();
        if (!TextUtils.isEmpty(locationOwnerStr)) {
            sb.append(locationOwnerStr);
        }

        // Distance field
        int distance = 0;
        // A null or non-numeric distance throws NumberFormatException here, which leaves the
        // distance at 0.
        try {
            distance = Integer.valueOf(profile.distance);
        } catch (NumberFormatException e) {
            // Distance stays 0 if it can't be parsed
        }
        // Layouts without a distance view get ", " plus the formatted distance added to the
        // location line, and only when the distance is positive.
        if (null == distanceView) { // circle profile add distance to profile info line
            if (distance > 0) {
                sb.append(", ").append(formatDistance(distance));
            }
        } else {
            // The text is set even when the view is hidden for a zero distance.
            distanceView.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
            distanceView.setText(formatDistance(distance));
        }
        locationView.setText(sb.toString());
    }

    /**
     * Below 1000 it formats whole meters; from 1000 up it formats kilometers with at most one
     * decimal, e.g. 1549 gives "1.5" and 2000 gives "2", using the default locale's separator.
     */
    private String formatDistance(int distance) {
        final String distanceStr;
        if (distance < 1000) {
            distanceStr = getString(R.string.meters, distance);
        } else { // Convert to kilometers with one sign after point
            double res = ((double) distance) / 1000;
            DecimalFormat formatter = new DecimalFormat("#.#");
            distanceStr = getString(R.string.km, formatter.format(res));   // res round in formatting
        }
        return distanceStr;
    }

    private void bindStatus() {
        if (isSelf) {
            onlineView.setVisibility(View.GONE);
            offlineView.setVisibility(View.GONE);
        } else {
            // isOnlineString takes precedence over lastVisit, and isOnline picks which of the two
            // views shows the text; when neither string is present, both views keep whatever
            // visibility they already had.
            String statusString = null;

            if (!TextUtils.isEmpty(profile.isOnlineString)) {
                statusString = profile.isOnlineString;
            } else if (profile.hasLastVisit()) {
                statusString = profile.lastVisit;
            }

            final boolean isStatusExits = !TextUtils.isEmpty(statusString);

            if (isStatusExits) {
                if (profile.isOnline) {
                    onlineView.setVisibility(View.VISIBLE);
                    onlineView.setText(statusString);
                } else {
                    offlineView.setVisibility(View.VISIBLE);
                    offlineView.setText(statusString);
                }
            }
        }
    }

    private void bindInterests() {
        // interestsSection and its list must be non-null.
        if (profile.interestsSection.interests.isEmpty()) {
            getContentView().findViewById(R.id.block_interests).setVisibility(View.GONE);
        } else {
            (getContentView().findViewById(R.id.block_interests)).setVisibility(View.VISIBLE);
            interestsContainer.removeAllViews();
            interestsTitleView.setText(profile.interestsSection.title);

            LayoutInflater li = LayoutInflater.from(getActivity());
            for (Interest item : profile.interestsSection.interests) {
                // The same-interest layout is used only on another user's profile for items whose
                // iLike is true; all other items use the plain layout.
                TextView tvInterest = (TextView) li.inflate((isSelf || !item.iLike) ? R.layout.view_interest : R.layout.view_same_interest, null, false);
                tvInterest.setText(item.title);
                interestsContainer.addView(tvInterest);
            }
        }
    }

    private void bindGreeting() {
        String aboutMeMsg = profile.aboutMe;
        boolean isGreetingHas = !TextUtils.isEmpty(aboutMeMsg);
        if (isGreetingHas) {
            greetingView.setVisibility(View.VISIBLE);
            // A single non-overlapping pass, so four newlines in a row become two and three become
            // two, not one.
            aboutMeMsg = aboutMeMsg.trim().replaceAll("\n\n", "\n");
            greetingView.setText(aboutMeMsg);
        } else {
            greetingView.setVisibility(View.GONE);
        }
    }

    private void bindAboutSections() {
        final View root = getContentView();
        List<ProfileQuestionGroup> questionGroups = profile.questionGroups;
        LinearLayout aboutSectionContainer = (LinearLayout) root.findViewById(R.id.anketa_about_container);
        // Emptying first keeps repeated binds on resume from stacking duplicate groups.
        if (aboutSectionContainer.getChildCount() > 0) {
            aboutSectionContainer.removeAllViews();
        }

        for (ProfileQuestionGroup questionGroup : questionGroups) {
            View questionGroupView = buildQuestionGroupView(questionGroup, aboutSectionContainer);
            if (null != questionGroupView) {
                aboutSectionContainer.addView(questionGroupView);
            }
        }
    }

    /**
     * Returns null when no field in the group yields text, so bindAboutSections adds nothing for
     * that group. A non-empty value wins over the values list, which is joined with ", ", e.g. [a,
     * b, c] gives "a, b, c". The single builder is reset after each field.
     */
    private View buildQuestionGroupView(ProfileQuestionGroup questionGroup, ViewGroup parent) {
        LinearLayout llQuestionGroupView = (LinearLayout)
                inflate(R.layout.anketa_about_sectioned_block, parent);
        TextView tvBlockTitle = (TextView) llQuestionGroupView.findViewById(R.id.tv_section_title);
        tvBlockTitle.setText(questionGroup.name);

        boolean isNotEmptyBlock = false;
        StringBuilder sb = new StringBuilder();

        for (ProfileQuestionGroupField question : questionGroup.fields) {
            // values must be non-null; a field with no value and no values is skipped entirely.
            if (!TextUtils.isEmpty(question.value) || !question.values.isEmpty()) {
                LinearLayout anketaAboutSection = (LinearLayout) inflate(R.layout.anketa_about_section_single, llQuestionGroupView);
                TextView tvSectionTitle = (TextView) anketaAboutSection.findViewById(R.id.tv_section_title);
                tvSectionTitle.setText(question.name);
                TextView tvSectionText = (TextView) anketaAboutSection.findViewById(R.id.tv_section_text);

                if (!TextUtils.isEmpty(question.value)) {
                    sb.append(question.value);
                } else {
                    int length = question.values.size();
                    int lastItemIndex = length - 1;
                    for (int i = 0; i < length; ++i) {
                        if (i == lastItemIndex) {
                            sb.append(question.values.get(i));
                        } else {
                            sb.append(question.values.get(i)).append(", ");
                        }
                    }
                }

                // This also skips a field whose values list holds only one empty string, since
                // nothing ends up in the builder.
                if (sb.length() > 0) {
                    tvSectionText.setText(sb.toString());
                    llQuestionGroupView.addView(anketaAboutSection);
                    isNotEmptyBlock = true;
                }

                sb.setLength(0);
            }
        }

        if (!isNotEmptyBlock) {
            llQuestionGroupView = null;
        }

        return llQuestionGroupView;
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onResponseReceive(Intent intent) {}
}
