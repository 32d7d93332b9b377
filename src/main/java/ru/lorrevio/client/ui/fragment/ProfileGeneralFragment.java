/*
 * Shows the general page of one profile: avatar, VIP mark, photo count, name and age, search line,
 * zodiac with location and distance, online status, interests and an incognito button. onCreate
 * reads the profile and an isSelf flag from the arguments and picks a RenderingStrategy, which
 * supplies the parts that differ between the user's own profile and someone else's. Views are
 * filled by bindProfile, which is reached from both onViewCreated and setUserVisibleHint. It does
 * its work once per created view, when the fragment is both visible and shown to the user. In
 * onViewCreated a deleted profile gets a blocked-profile stub instead of being bound.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.DecimalFormat;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.DefaultSwitchMode;
import ru.lorrevio.client.model.Interest;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.response.IncognitoResponse;
import ru.lorrevio.client.model.response.MessageResponse;
import ru.lorrevio.client.ui.ProfileEditSupplier;
import ru.lorrevio.client.ui.SwitchMode;
import ru.lorrevio.client.ui.activity.MambaActivity;
import ru.lorrevio.client.ui.widget.InterestsFlowLayout;
import ru.lorrevio.client.ui.widget.NameWithAgeTextView;
import ru.lorrevio.client.util.IncognitoUtils;
import ru.lorrevio.client.util.LogHelper;

@DefaultSwitchMode(SwitchMode.DATA)
public class ProfileGeneralFragment extends MambaFragment {

    @InjectView(R.id.iv_avatar)
    ImageView avatarView;

    @InjectView(R.id.progress_avatar)
    ProgressBar progressBar;

    @InjectView(R.id.img_is_vip)
    View vipIcon;

    @InjectView(R.id.txt_username)
    NameWithAgeTextView nameView;

    @InjectView(R.id.tv_looking)
    TextView lookingView;

    @InjectView(R.id.tv_photos_counter)
    TextView photosCounterView;

    @InjectView(R.id.txt_distance)
    TextView distanceView;

    @InjectView(R.id.txt_location)
    TextView locationView;

    @InjectView(R.id.txt_status_online)
    TextView onlineStatusView;

    @InjectView(R.id.txt_status_offline)
    TextView offlineStatusView;

    @InjectView(R.id.view_info)
    View infoView;

    @InjectView(R.id.view_interests)
    InterestsFlowLayout interestsContainer;

    @InjectView(R.id.btn_incognito)
    ImageButton incognitoButton;

    /**
     * Chosen once in onCreate from the isSelf argument; every step that differs between the user's
     * own profile and another's goes through it.
     */
    private RenderingStrategy renderingStrategy;

    /**
     * Unparcelled from the arguments in onCreate; the bind methods read it without a null check,
     * so the arguments must carry it.
     */
    private MambaProfile profile;

    /**
     * Loaded in onViewCreated, and the same instance is started on the VIP icon, the info view and
     * the photo counter.
     */
    private Animation fadeInAnimation;

    /**
     * Non-null only when the host activity implements ProfileEditSupplier; the edit menu item
     * relies on it.
     */
    private ProfileEditSupplier profileEditSupplier;

    /**
     * Set in onPause; while it is true, binding still fills the views but skips the fade-in
     * animations.
     */
    private boolean paused = false;

    /**
     * Called from bindProfile, showInfoSection, loadAvatar and onCreateOptionsMenu.
     */
    interface RenderingStrategy {
        void updateBottomSpring();
        void showEmptyAvatar();
        void updateOnlineStatus();

        void createOptionsMenu(Menu menu);
    }

    /**
     * Used for the user's own profile: no bottom spring, no online status, an add-photo
     * placeholder that opens the upload dialog, and the own-profile menu.
     */
    class MyProfileRenderer implements RenderingStrategy {

        @Override
        public void updateBottomSpring() {
            View spring = getContentView().findViewById(R.id.view_bottom_spring);
            if (spring != null) {
                spring.setVisibility(View.GONE);
            }
        }

        @Override
        public void showEmptyAvatar() {
            avatarView.setImageResource(R.drawable.ic_profile_add_photo);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assumes the host is a MambaActivity; with any other host this cast throws
                    // when the placeholder is tapped.
                    MambaActivity activity = (MambaActivity) getActivity();
                    activity.showChoosePhotoUploadMethodDialog();
                }
            });
        }

        @Override
        public void updateOnlineStatus() {
            onlineStatusView.setVisibility(View.GONE);
            offlineStatusView.setVisibility(View.GONE);
        }

        @Override
        public void createOptionsMenu(Menu menu) {
            getMambaActivity().getMenuInflater().inflate(R.menu.my_profile_general, menu);
        }
    }

    /**
     * Used for any other user's profile: the spring stays visible, the placeholder follows gender,
     * and the menu gets no items.
     */
    class AlienProfileRenderer implements RenderingStrategy {

        @Override
        public void updateBottomSpring() {
            View spring = getContentView().findViewById(R.id.view_bottom_spring);
            if (spring != null) {
                spring.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void showEmptyAvatar() {
            // A gender other than MALE or FEMALE sets no placeholder, so the avatar stays as the
            // layout defines it.
            switch (profile.getGender()) {
                case MALE:
                    avatarView.setImageResource(R.drawable.no_photo_boy);
                    break;
                case FEMALE:
                    avatarView.setImageResource(R.drawable.no_photo_girl);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void updateOnlineStatus() {
            // The online string wins over lastVisit. For example, an empty online string plus a
            // lastVisit text shows that text, while both empty leave both status views as they
            // were.
            String user_last_visit = null;
            if (!TextUtils.isEmpty(profile.isOnlineString)) {
                user_last_visit = profile.isOnlineString;
            } else if (profile.hasLastVisit()) {
                user_last_visit = profile.lastVisit;
            }
            boolean hasLastVisitInfo = !TextUtils.isEmpty(user_last_visit);
            if (hasLastVisitInfo) {
                if (profile.isOnline) {
                    onlineStatusView.setVisibility(View.VISIBLE);
                    onlineStatusView.setText(user_last_visit);
                } else {
                    offlineStatusView.setVisibility(View.VISIBLE);
                    offlineStatusView.setText(user_last_visit);
                }
            }
        }

        @Override
        public void createOptionsMenu(Menu menu) {
        }
    }

    /**
     * The bundle must hold the profile parcelable and may hold isSelf; a missing isSelf reads as
     * false and selects AlienProfileRenderer.
     */
    public static ProfileGeneralFragment newInstance(Bundle args) {
        ProfileGeneralFragment fragment = new ProfileGeneralFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is assumed non-null, which holds when the fragment was built by
        // newInstance.
        Bundle arguments = getArguments();
        profile = arguments.getParcelable("extra.profile.response");
        boolean isSelfProfile = arguments.getBoolean("isSelf");
        renderingStrategy = isSelfProfile ? new MyProfileRenderer() : new AlienProfileRenderer();
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ProfileEditSupplier) {
            profileEditSupplier = ((ProfileEditSupplier) activity);
        }
    }

    @Override public void onDetach() {
        super.onDetach();
    }

    private boolean dataBound = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset so that each newly created view gets bound again, since bindProfile skips its work
        // once the flag is set.
        dataBound = false;
        View content = null;
        // An InflateException is logged and the method returns null, so the fragment then has no
        // view.
        try {
            content = wrapInLayoutSwitcher(inflater.inflate(R.layout.fragment_profile_general, container, false));
        } catch (InflateException e) {
            LogHelper.e(TAG, "onCreateView", e);
        }
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);

        if (!profile.isDeleted) {
            bindProfile();
        } else {
            // The null check covers a layout without the stub, or a stub already inflated, since
            // an inflated ViewStub removes itself from the hierarchy.
            ViewStub profileBlocked = (ViewStub) getView().findViewById(R.id.stub_profile_blocked);
            if (null != profileBlocked) {
                profileBlocked.inflate();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists. isVisible filters that case, and
        // onViewCreated binds later instead. Repeated calls do nothing extra because bindProfile
        // checks dataBound.
        if (isVisibleToUser && isVisible()) {
            bindProfile();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The own-profile renderer inflates its menu; the other-user renderer adds nothing.
        renderingStrategy.createOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        int i = item.getItemId();
        // The edit item counts as handled even when no supplier is attached, so it never reaches
        // the superclass.
        if (i == R.id.action_edit_profile) {
            if (null != profileEditSupplier) {
                profileEditSupplier.openProfileEditor();
            }
            processed = true;

        } else {
            return super.onOptionsItemSelected(item);
        }

        return processed;
    }

    // Fills the views once, when the fragment is visible to the user
    private void bindProfile() {
        // All three conditions must hold: shown to the user, attached and visible, and not yet
        // bound in this view. dataBound is set before populateInterests runs.
        if (getUserVisibleHint() && isVisible() && !dataBound) {
            loadAvatar();
            updateVipIcon();
            updatePhotosCounter();
            showInfoSection();
            updateIncognitoButton();
            renderingStrategy.updateBottomSpring();
            dataBound = true;
            populateInterests();
        }
    }

    /**
     * Trace for an incognito profile. The owner gets a toast listener. If incognitoCanView is
     * false, that listener is replaced by one that requests the outgoing status, so an owner who
     * cannot view gets the request. A non-owner who can view gets the button hidden. With
     * incognito off, the button is hidden in every case.
     */
    private void updateIncognitoButton() {
        if (profile.incognitoIsOn) {
            incognitoButton.setVisibility(View.VISIBLE);

            if (profile.userId == MambaApplication.getSettings().getUserID()) {
                incognitoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getMambaActivity(), R.string.incognito_on, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // setOnClickListener keeps only the last listener, so this replaces the toast listener
            // set above when both conditions apply.
            if (!profile.incognitoCanView) {
                incognitoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IncognitoUtils.getOutgoingStatusMethod(MambaApplication.getContext(), profile.anketaId);
                    }
                });
            }

            if (profile.incognitoCanView && profile.userId != MambaApplication.getSettings().getUserID()) {
                incognitoButton.setVisibility(View.GONE);
            }
        } else {
            incognitoButton.setVisibility(View.GONE);
        }
    }

    private void updateVipIcon() {
        if (profile.isVip) {
            vipIcon.setVisibility(View.VISIBLE);
            if (!paused) {
                vipIcon.startAnimation(fadeInAnimation);
            }
        } else {
            vipIcon.setVisibility(View.GONE);
        }
    }

    private void showInfoSection() {
        updateNameAndAge();
        updateLookingFor();
        updateLocationAndDistance();
        renderingStrategy.updateOnlineStatus();
        infoView.setVisibility(View.VISIBLE);
        if (!paused) {
            infoView.startAnimation(fadeInAnimation);
        }
    }

    private void updateNameAndAge() {
        nameView.setName(profile.name);
        // An age of zero or below passes null instead of the number: age 0 gives null and age 27
        // gives "27".
        nameView.setAge((profile.age > 0) ? String.valueOf(profile.age) : null);
    }

    private void updateLookingFor() {
        String lookingFor = profile.lookForWithAge;

        if (TextUtils.isEmpty(lookingFor)) {
            lookingView.setVisibility(View.GONE);
        } else {
            lookingView.setVisibility(View.VISIBLE);
            lookingView.setText(lookingFor);
        }
    }

    private void updatePhotosCounter() {
        // With no photos the counter is not touched here, so it keeps whatever visibility the
        // layout gives it.
        if (profile.photosCount > 0) {
            photosCounterView.setVisibility(View.VISIBLE);
            photosCounterView.setText(String.valueOf(profile.photosCount));
            if (!paused) {
                photosCounterView.startAnimation(fadeInAnimation);
            }
        }
    }

    private void loadAvatar() {

        String url = profile.hugePhotoUrl;
        // Without a URL, the strategy supplies a placeholder drawable, shown centred without
        // cropping. With a URL, the photo is cropped to fill and the progress bar stays visible
        // until Glide reports success or failure.
        if (TextUtils.isEmpty(url)) {
            avatarView.setScaleType(ImageView.ScaleType.CENTER);
            renderingStrategy.showEmptyAvatar();
        } else {
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(TextUtils.isEmpty(url) ? "http://" : url).fitCenter().listener(new RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                    return hideProgressOnFailure(e, (String) model, target, isFirstResource);
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return hideProgressOnReady((GlideDrawable) resource, (String) model, target, isFromMemoryCache, isFirstResource);
                }

                // Both handlers hide the spinner and return false, which lets Glide go on and set
                // the result or error on the target itself. progressBar is checked because reset
                // nulls it if the view is gone before the load ends.
                public boolean hideProgressOnFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    if (null != progressBar) {
                        progressBar.setVisibility(View.GONE);
                    }
                    return false;
                }

                public boolean hideProgressOnReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (null != progressBar) {
                        progressBar.setVisibility(View.GONE);
                    }
                    return false;
                }
            }).into(avatarView);
        }

    }

    private void updateLocationAndDistance() {
        // Joins zodiac and address into one line: zodiac "Aries" and address "City" give "Aries.
        // City". With no zodiac the result is " City", keeping the leading space.
        StringBuilder sb = new StringBuilder();
        String zodiacName = profile.zodiacName;

        if (!TextUtils.isEmpty(zodiacName)) {
            sb.append(zodiacName).append(".");
        }

        sb.append(" ");
        String address = profile.getCountryWithCity();
        if (!TextUtils.isEmpty(address)) {
            sb.append(address);
        }

        int distance = 0;
        try {
            // Integer.valueOf throws NumberFormatException for null, empty or non-numeric text, so
            // all of those count as no distance.
            distance = Integer.valueOf(profile.distance);
        } catch (NumberFormatException e) {
            // distance stays 0
        }
        // Without a separate distance view, the formatted distance is appended after a comma to
        // the location line, and only when it is positive.
        if (null == distanceView) {
            if (distance > 0) {
                sb.append(", ").append(formatDistance(distance));
            }
        } else {
            distanceView.setVisibility((distance > 0) ? View.VISIBLE : View.GONE);
            distanceView.setText(formatDistance(distance));
        }

        locationView.setText(sb.toString());
    }

    /**
     * Below 1000, the value goes into the meters string as it is. From 1000 up, it is divided by
     * 1000 and formatted with at most one decimal: 2340 gives 2.3 (separator per the default
     * locale) and 2000 gives 2.
     */
    private String formatDistance(int distance) {
        String distanceStr;
        if (distance < 1000) {
            distanceStr = getString(R.string.meters, distance);
        } else {
            double res = (double) distance / (double) 1000;

            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            distanceStr = getString(R.string.km, decimalFormat.format(res));
        }
        return distanceStr;
    }

    private void populateInterests() {
        // Cleared first so that binding again does not append a second copy of every interest.
        interestsContainer.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        for (Interest interest : profile.interestsSection.interests) {
            TextView interestTextView = (TextView) layoutInflater.inflate(R.layout.view_my_interest, null, false);
            interestTextView.setText(interest.title);
            interestsContainer.addView(interestTextView);
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("api.method.ignore.anketaId.send.post.action");
        intentFilter.addAction("api.method.ignore.anketaId.outgoing.status.get.action");
        return intentFilter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        MessageResponse messageResponse;
        IncognitoResponse incognitoResponse;
        // The two checks are independent, so an intent carrying both extras shows the message
        // toast and the incognito message.
        if (intent.hasExtra("api.method.ignore.anketaId.send.post.action")) {
            messageResponse = intent.getParcelableExtra("api.method.ignore.anketaId.send.post.action");
            Toast.makeText(getActivity(), messageResponse.message, Toast.LENGTH_SHORT).show();
        }
        if (intent.hasExtra("api.method.ignore.anketaId.outgoing.status.get.action")) {
            incognitoResponse = intent.getParcelableExtra("api.method.ignore.anketaId.outgoing.status.get.action");
            IncognitoUtils.showIncognitoMessage(getMambaActivity(), incognitoResponse, profile.userId);
        }
    }
}
