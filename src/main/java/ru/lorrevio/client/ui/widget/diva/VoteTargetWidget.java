/*
 * A vote card for one participant that shows a photo in two stacked image views, plus the name,
 * the location, a rating row and a vote counter. Photo loading counts the two image completions,
 * and only then reveals the content and reports onLoadSuccess; a failure hides the content and
 * reports onLoadError. A rating click is forwarded as onVote. animateInput runs the counter
 * animation behind a tint, then clears the tint and reports onAnimationComplete when the counter
 * finishes. The animating flag and loadedCount are the shared state that gates these flows.
 */
package ru.lorrevio.client.ui.widget.diva;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ru.lorrevio.client.R;
import ru.lorrevio.client.util.LogHelper;

public class VoteTargetWidget extends FrameLayout {
    /**
     * This matches the two image views that each photo is loaded into; onLoadSuccess fires when
     * loadedCount reaches it.
     */
    private final int requiredLoads = 2;
    private int loadedCount = 0;
    /**
     * Set by animateInput and cleared by animation completion or by reset; while it is true,
     * further animateInput calls are ignored.
     */
    private boolean animating = false;

    /**
     * The fields stay package-visible so the injector in this package can assign them directly.
     */
    @InjectView(R.id.diva_vote_target_widget_back_imageview)
    ImageView backImageView;
    @InjectView(R.id.diva_vote_target_widget_front_imageview)
    ImageView frontImageView;
    @InjectView(R.id.diva_vote_target_widget_middle_imageview)
    ImageView middleImageView;
    @InjectView(R.id.diva_vote_target_widget_front_imageview_tint)
    ImageView frontImageViewTint;
    @InjectView(R.id.diva_vote_target_widget_location_textview)
    TextView locationTextView;
    @InjectView(R.id.diva_vote_target_widget_name_textview)
    TextView nameTextView;
    @InjectView(R.id.diva_vote_target_rating_input)
    RatingInputWidget ratingInput;
    @InjectView(R.id.diva_vote_count_animator)
    VotesCountAnimator votesAnimator;

    private ViewGroup container;
    private WidgetListener listener;

    private RatingInputWidget.OnRatingSelectListener ratingListener = new RatingInputWidget.OnRatingSelectListener() {
        @Override
        public void onRatingSelect(int value) {
            if (listener != null) {
                listener.onVote(VoteTargetWidget.this, value);
            }
        }
    };

    /**
     * animateInput also calls this directly when the counter refuses to start, so the tint is
     * cleared on both paths.
     */
    private VotesCountAnimator.WidgetListener animationListener = new VotesCountAnimator.WidgetListener() {
        @Override
        public void onAnimationComplete() {
            animating = false;
            frontImageViewTint.setVisibility(GONE);
            LogHelper.d("VoteTargetWidget", "onAnimationComplete");
            if (listener != null) {
                listener.onAnimationComplete(VoteTargetWidget.this);
            }
        }
    };

    public VoteTargetWidget(Context context) {
        super(context);
        init(context);
    }

    public VoteTargetWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as the root returns the root itself, so container is the
        // widget, and injection searches its new children.
        container = (ViewGroup)inflate(context, R.layout.diva_vote_target_widget_layout, this);
        ButterKnife.inject(this, container);

        // This gives five buttons valued 1 to 5; without the call the rating row would have no
        // buttons.
        ratingInput.setMaxRating(5);
        ratingInput.setListener(ratingListener);
        votesAnimator.setListener(animationListener);
    }

    public void clearInput() {
        ratingInput.clearInput();
    }

    public void displayResult(int rating) {
        ratingInput.setRating(rating);
        ratingInput.setEnabled(false);
    }

    public void displayPhoto(String url) {
        if (url == null) {
            hideContent();
        }

        // The counter is reset before each load so that completions from an earlier photo do not
        // count toward this one.
        loadedCount = 0;
        loadPhoto(url, backImageView);
        loadPhoto(url, frontImageView);
    }

    public void displayPhoto(Drawable drawable) {
        if (drawable == null) {
            hideContent();
            return;
        }

        loadedCount = 0;
        frontImageView.setImageDrawable(drawable);
        backImageView.setImageDrawable(drawable);
        // Both views are already set, so two synchronous completions reach requiredLoads and
        // report success before this method returns.
        onImageLoaded();
        onImageLoaded();
    }

    public void reset() {
        // The counter only records the reset if it is in the middle of a sequence; that sequence
        // then stops at its next step without notifying, so no onAnimationComplete arrives for the
        // cut-short run.
        votesAnimator.reset();
        ratingInput.setEnabled(true);
        animating = false;
        frontImageViewTint.setVisibility(GONE);
        votesAnimator.reset();
    }

    /**
     * Ignored while an animation runs. The tint stays until the animator reports completion. When
     * the animator is still winding down a sequence cut short by reset, it starts none, and this
     * one completes at once.
     */
    public void animateInput(int votesLeft, int votesDone) {
        if (!animating) {
            frontImageViewTint.setVisibility(VISIBLE);
            ratingInput.setRating(votesDone);
            animating = true;
            if (!votesAnimator.animateVotesCount(votesLeft)) {
                // Posting delivers the completion after this call returns, just as a normal run
                // does.
                post(new Runnable() {
                    @Override
                    public void run() {
                        animationListener.onAnimationComplete();
                    }
                });
            }
        }
    }

    public void displayParticipantName(String fullName, int age) {
        // An age of 0 means no age suffix; ("Name", 25) is shown as "Name, 25".
        if (age == 0) {
            nameTextView.setText(fullName);
        } else {
            nameTextView.setText(fullName + ", " + age);
        }
    }

    public void displayParticipantLocation(String country, String city) {
        locationTextView.setText(country + ", " + city);
    }

    public void setListener(WidgetListener listener) {
        this.listener = listener;
    }

    private void loadPhoto(String url, ImageView view) {
        DrawableRequestBuilder request = Glide.with(view.getContext())
                .load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        onImageError();
                        // Returning false leaves Glide to apply its usual error handling to the
                        // view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s,
                                                   Target<GlideDrawable> target,
                                                   boolean fromMemoryCache, boolean isFirstResource) {
                        // Each view calls this once, so the count rises by one for the back image
                        // and one for the front image; if one view fails while the other loads,
                        // the count stops at 1 and only onLoadError is reported.
                        onImageLoaded();
                        return false;
                    }
                });
        request.into(view);
    }

    private void onImageLoaded() {
        loadedCount++;
        if (loadedCount == requiredLoads) {
            onLoadComplete();
        }
    }

    /**
     * This runs once per failed request, so a url that fails in both views reports onLoadError
     * twice.
     */
    private void onImageError() {
        hideContent();
        if (listener != null) {
            listener.onLoadError(this);
        }
    }

    private void onLoadComplete() {
        showContent();
        if (listener != null) {
            listener.onLoadSuccess(this);
        }
    }

    public void showContent() {
        frontImageView.setVisibility(VISIBLE);
        middleImageView.setVisibility(VISIBLE);
        backImageView.setVisibility(VISIBLE);
        nameTextView.setVisibility(VISIBLE);
        locationTextView.setVisibility(VISIBLE);
    }

    /**
     * The front view stays visible with the photo_no placeholder, and the tint is left as it is.
     */
    public void hideContent() {
        backImageView.setVisibility(GONE);
        middleImageView.setVisibility(GONE);
        nameTextView.setVisibility(GONE);
        locationTextView.setVisibility(GONE);
        frontImageView.setImageResource(R.drawable.photo_no);
    }

    public interface WidgetListener {
        public void onVote(VoteTargetWidget widget, int vote);
        public void onLoadSuccess(VoteTargetWidget widget);
        public void onLoadError(VoteTargetWidget widget);
        public void onAnimationComplete(VoteTargetWidget widget);
    }
}
