/*
 * Runs a one-photo-at-a-time voting screen as a state machine over the STATE_ constants, fed by
 * three data-service actions whose broadcast replies arrive in onResponseReceive. Two widgets take
 * turns: a fetched photo is bound to the hidden next widget, and once its image has loaded and any
 * vote animation has ended, the widgets are cross-faded and swapped. A vote enters
 * STATE_PHOTOS_SWITCHING and posts the rating, and while votes remain, the vote response fetches
 * the next photo while the animation may still be running. When the local vote count reaches zero,
 * or the first photo request fails, the screen ends on a result view showing a rating.
 */
package ru.lorrevio.client.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.InjectView;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.diva.DivaVoteTarget;
import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.ui.widget.diva.VoteTargetWidget;
import ru.lorrevio.client.util.LogHelper;

public class DivaVotingFragment extends MambaFragment {

    private final String logTag = getClass().getSimpleName();

    public static final int STATE_LOADING = 1;
    public static final int STATE_VOTE_INPUT = 2;
    public static final int STATE_PHOTOS_SWITCHING = 3;
    public static final int STATE_VOTE_NO_MORE = 4;
    public static final int STATE_LOADING_VOTE_RESULT = 5;
    public static final int STATE_VOTE_RESULT = 6;
    public static final int STATE_ERROR = 7;

    /**
     * -1 means no state has been entered yet, so the first setState call always runs its branch;
     * resetState restores it.
     */
    private int state = -1;

    /**
     * currentPhoto is the target shown on currentWidget and voted on; nextPhoto is bound to
     * nextWidget while it loads, and swapWidgets moves it into currentPhoto.
     */
    private DivaVoteTarget currentPhoto;
    private DivaVoteTarget nextPhoto;

    @InjectView(R.id.diva_vote_target_widget_one)
    VoteTargetWidget widgetOne;
    @InjectView(R.id.diva_vote_target_widget_two)
    VoteTargetWidget widgetTwo;
    @InjectView(R.id.diva_fragment_popup_error_textview)
    TextView popupTextView;

    /**
     * The two injected widgets alternate between these roles, so either field may point at
     * widgetOne or widgetTwo at any moment.
     */
    private VoteTargetWidget currentWidget;
    private VoteTargetWidget nextWidget;
    private ViewGroup rootView;

    /**
     * Stays -1 until the first photo response, then only counts down locally once per vote
     * response; later server values are not read.
     */
    private int votesLeftToday = -1;
    private int lastRating;
    /**
     * animationIdle is false while currentWidget plays its vote animation, and nextPhotoReady
     * turns true once nextWidget has loaded its image. Both must hold before the photos switch, so
     * whichever event comes last triggers the switch.
     */
    private boolean animationIdle = true;
    private boolean nextPhotoReady = false;
    /**
     * Error text from a failed first photo request, held until the last voted photo is on screen
     * and then shown as a popup.
     */
    private String apiError;

    public static DivaVotingFragment newInstance(Bundle args) {
        DivaVotingFragment fragment = new DivaVotingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) wrapInLayoutSwitcher(inflater.inflate(R.layout.fragment_diva_voting,
                container, false));

        // One listener serves both widgets, because either one may be the current widget.
        widgetOne.setListener(widgetListener);
        widgetTwo.setListener(widgetListener);

        resetState();

        return rootView;
    }

    private void resetState(){
        LogHelper.d(logTag, "resetState");

        currentPhoto = null;
        nextPhoto = null;

        // Starts with widgetTwo as current, so the first photo binds to widgetOne, which becomes
        // current after the first swap.
        currentWidget = widgetTwo;
        nextWidget = widgetOne;

        currentWidget.reset();
        nextWidget.reset();

        currentWidget.setVisibility(View.GONE);
        nextWidget.setVisibility(View.GONE);

        popupTextView.setVisibility(View.GONE);

        animationIdle = true;
        state = -1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startLoading();
    }

    private void startLoading(){
        LogHelper.d(logTag, "init data...");

        setState(STATE_LOADING);
        loadPhotoForVote();

    }

    private void loadPhotoForVote(){
        LogHelper.d(logTag, "Load photo for vote");
        // The reply comes back through onResponseReceive under the same action string, which
        // getIntentFilter registers.
        startDataService(null, null, "api.v5.diva.getphotoforvote.action");
    }

    private void loadLastVotedPhoto() {
        LogHelper.d(logTag, "Load last voted photo");
        startDataService(null, null, "api.v5.diva.getlastvotedphoto.action");
    }

    /**
     * Needs a non-null currentPhoto; onVote only calls this in STATE_VOTE_INPUT, which is reached
     * only after a swap has set it.
     */
    private void postVote(int rating) {
        LogHelper.d(logTag, "Post photo vote: " + rating);

        Bundle params = new Bundle();
        params.putString("photo_id", currentPhoto.photoId);
        params.putInt("rating", rating);
        startDataService(params, null, "api.v5.diva.vote.action");
    }

    private VoteTargetWidget.WidgetListener widgetListener = new VoteTargetWidget.WidgetListener(){

        @Override
        public void onLoadSuccess(VoteTargetWidget widget) {
            LogHelper.e(logTag, "Photo load success");
            onNextPhotoReady();
        }

        @Override
        public void onLoadError(VoteTargetWidget widget) {
            LogHelper.e(logTag, "Photo loaded failed!");
            showNetworkTroubleView();
        }

        @Override
        public void onVote(VoteTargetWidget widget, int rating) {
            LogHelper.d(logTag, "On voted: " + rating);
            // Votes outside STATE_VOTE_INPUT are dropped, so a second tap during the switch
            // animation sends no second vote.
            if(state == STATE_VOTE_INPUT){
                lastRating = rating;
                setState(STATE_PHOTOS_SWITCHING);
                postVote(rating);
            }
        }

        @Override
        public void onAnimationComplete(VoteTargetWidget widget) {
            onVoteAnimationEnd();
        }
    };

    /**
     * Each show method runs before this.state is assigned, so it still sees the previous state;
     * showVoteWidget and showVoteResult branch on that. Setting the state already held does
     * nothing.
     */
    private void setState(int state) {
        if(state != this.state){
            switch (state){
                case STATE_LOADING:
                    LogHelper.d(logTag,"setState: STATE_LOADING");
                    showLoadingView();
                    break;

                case STATE_VOTE_INPUT:
                    LogHelper.d(logTag, "setState: STATE_VOTE_INPUT");
                    showVoteWidget();
                    break;

                case STATE_PHOTOS_SWITCHING:
                    LogHelper.d(logTag, "setState: STATE_PHOTOS_SWITCHING");
                    showPhotosSwitching();
                    break;

                case STATE_VOTE_NO_MORE:
                    LogHelper.d(logTag, "setState: STATE_VOTE_NO_MORE");
                    showNoMoreVotingToday();
                    break;

                case STATE_LOADING_VOTE_RESULT:
                    showLoadingView();
                    break;

                case STATE_VOTE_RESULT:
                    LogHelper.d(logTag, "setState: STATE_VOTE_RESULT");
                    showVoteResult();
                    break;

                case STATE_ERROR:
                    LogHelper.d(logTag, "setState: STATE_ERROR");
                    break;
            }
            this.state = state;
        }
    }

    private void bindPhoto(VoteTargetWidget widget, DivaVoteTarget photo){
        // The widget is hidden and cleared before its new image loads, so nothing shows on it
        // until a switch makes it visible.
        widget.setVisibility(View.GONE);
        widget.clearInput();

        widget.displayPhoto(photo.photoUrl);
        widget.displayParticipantName(photo.participantName, photo.participantAge);
        widget.displayParticipantLocation(photo.participantCountry, photo.participantCity);
    }

    private void showVoteWidget(){
        LogHelper.d(logTag, "showVoteWidget");

        // Only the transition out of loading replaces the loading view; transitions after a vote
        // come from the switch animation with the normal view already showing.
        if(state == STATE_LOADING) showNormalView();

        currentWidget.setVisibility(View.GONE);
        nextWidget.setVisibility(View.VISIBLE);

        swapWidgets();
    }

    private void showVoteResult() {
        LogHelper.d(logTag, "showVoteResult");

        // Any error after the first photo has loaded lands here with the current widget still on
        // screen, so the rating is drawn on it in place.
        if(state != STATE_LOADING_VOTE_RESULT){
            currentWidget.displayResult(lastRating);

        } else { // API error only on loading photo for vote
            // Here the last voted photo sits on nextWidget, so showVoteWidget swaps it in before
            // the rating is drawn on the new current widget.
            showNormalView();
            showVoteWidget();
            currentWidget.displayResult(lastRating);
            if(apiError != null) showPopup(apiError);
        }
    }

    private void showPhotosSwitching() {
        // Both flags are cleared so the switch waits for this animation's end and for a freshly
        // loaded next photo.
        animationIdle = false;
        nextPhotoReady = false;
        currentWidget.animateInput(votesLeftToday, lastRating);
    }

    private void showPopup(String message) {
        LogHelper.d(logTag, "showPopupDialog: " + message);
        popupTextView.setText(message);
        popupTextView.setVisibility(View.VISIBLE);
    }

    private void showNoMoreVotingToday() {
        LogHelper.d(logTag, "showNoMoreVotingToday");
        currentWidget.displayResult(lastRating);
        // If this extra request fails, onApiExceptionReceive moves the screen to STATE_VOTE_RESULT
        // and shows the error text as a popup.
        loadPhotoForVote();
    }

    private void onVoteAnimationEnd() {
        LogHelper.d(logTag, "onVoteAnimationEnd");
        animationIdle = true;
        // With votes left, the switch waits only for the next photo; with none left, voting ends
        // here.
        if(votesLeftToday > 0) tryToSwapPhotos();
        else setState(STATE_VOTE_NO_MORE);
    }

    private void tryToSwapPhotos(){
        LogHelper.d(logTag, "tryToSwapPhotos: " + animationIdle +", " + nextPhotoReady);
        if(animationIdle && nextPhotoReady) switchPhotos();
    }

    private void switchPhotos(){
        LogHelper.d(logTag, "Switch photos");

        // Only a switch after a vote is animated; on the first load or for the last voted photo,
        // the state moves on at once.
        if(state == STATE_PHOTOS_SWITCHING) {
            nextWidget.setVisibility(View.VISIBLE);
            currentWidget.setVisibility(View.VISIBLE);
            Animation nextAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.diva_next_photo_fadein);
            Animation currAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.diva_curr_photo_fadeout);

            nextAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            currAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            currAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogHelper.d(logTag, "On switch animation end");
                    onSwitchFinished();
                    // onSwitchFinished has already entered STATE_VOTE_INPUT, so this call finds
                    // the same state and does nothing.
                    setState(STATE_VOTE_INPUT);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            nextWidget.startAnimation(nextAnim);
            currentWidget.startAnimation(currAnim);

        } else {
            onSwitchFinished();
        }
    }

    private void onSwitchFinished() {
        // Maps the state the switch started from to the one that follows: loading or switching
        // lead to vote input, and loading the vote result leads to showing it. Any other state is
        // left as it is.
        if(state == STATE_LOADING || state == STATE_PHOTOS_SWITCHING) {
            setState(STATE_VOTE_INPUT);
        } else if(state == STATE_LOADING_VOTE_RESULT){
            setState(STATE_VOTE_RESULT);
        }
    }

    private void swapWidgets() {
        VoteTargetWidget tempLink = currentWidget;
        currentWidget = nextWidget;
        nextWidget = tempLink;
        currentPhoto = nextPhoto;
        nextPhoto = null;
    }

    private void onNextPhotoReady(){
        LogHelper.d(logTag, "onNextPhotoReadyToDisplay");
        nextPhotoReady = true;
        tryToSwapPhotos();
    }

    @Override
    public void onRetry() {
        // Clears both photos and both widgets first, so the reload starts from the same layout as
        // the first start.
        resetState();
        setState(STATE_LOADING);
        loadPhotoForVote();
    }

    @Override
    protected void onRefreshPressed() {
        onRetry();
    }

    private void onNextPhotoAvailable(DivaVoteTarget photo) {
        LogHelper.d(logTag, "onNextPhotoAvailable: " + photo);

        nextPhoto = photo;
        bindPhoto(nextWidget, nextPhoto);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("api.v5.diva.getphotoforvote.action");
        filter.addAction("api.v5.diva.vote.action");
        filter.addAction("api.v5.diva.getlastvotedphoto.action");
        return filter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        String action = intent.getAction();
        LogHelper.d(logTag, "On response receive: " + intent);
        LogHelper.d(logTag, "Action: " + action);
        if(action.equals("api.v5.diva.getphotoforvote.action")) {
            onPhotoResponse(intent);
        } else if(action.equals("api.v5.diva.vote.action")) {
            onVoteResponse(intent);
        } else if(action.equals("api.v5.diva.getlastvotedphoto.action")){
            onLastVotedPhotoResponse(intent);
        }
    }

    @Override
    public void onApiExceptionReceive(AbstractMambaAPIException exception) {
        // A failure of the first photo request falls back to fetching and showing the last voted
        // photo with its rating. Any later failure keeps the current screen and shows the error in
        // a popup.
        if(state == STATE_LOADING) {
            apiError = exception.getError();
            setState(STATE_LOADING_VOTE_RESULT);
            loadLastVotedPhoto();

        } else {
            setState(STATE_VOTE_RESULT);
            showPopup(exception.getError());
        }
    }

    private void onPhotoResponse(Intent intent){
        DivaVoteTarget photo = intent.getParcelableExtra("api.v5.diva.getphotoforvote.action");
        LogHelper.d(logTag, "On photo response: " + photo);

        // Only the first response sets the count; for example, a 3 on the first load is kept, and
        // the values in later responses are ignored.
        if(votesLeftToday < 0) votesLeftToday = photo.votesLeftToday;
        LogHelper.d(logTag, "Votes left today: "+votesLeftToday);

        onNextPhotoAvailable(photo);
    }

    private void onLastVotedPhotoResponse(Intent intent){
        DivaVoteTarget photo = intent.getParcelableExtra("api.v5.diva.getlastvotedphoto.action");

        LogHelper.d(logTag, "On last voted photo response: " + photo);
        // The rating is set before the photo binds so the result view can draw it. In the usual
        // path the state is already STATE_LOADING_VOTE_RESULT, so this setState does nothing.
        lastRating = photo.votedRating;

        setState(STATE_LOADING_VOTE_RESULT);
        onNextPhotoAvailable(photo);
    }

    private void onVoteResponse(Intent intent){
        LogHelper.d(logTag, "On vote response: " + intent);
        // For example, if the first response says 3, then after three vote responses the count is
        // 0. No further photo is requested, and the animation end moves to STATE_VOTE_NO_MORE, or
        // this response does, if the animation has already ended.
        votesLeftToday--;
        if(votesLeftToday>0) {
            loadPhotoForVote();
        } else if(animationIdle) {
            setState(STATE_VOTE_NO_MORE);
        }
    }
}
