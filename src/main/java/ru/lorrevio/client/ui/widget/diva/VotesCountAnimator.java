/*
 * A counter overlay that plays one timed sequence: a circle fades in, the count shown inside is
 * replaced by one less, and the circle fades out before the listener is told. Each step is chained
 * from the previous step's animation end or from a delayed post on the count container, and every
 * step first checks pendingReset. A reset during a run only raises that flag, so the sequence
 * stops at its next step, hides the overlay and skips the listener. The animating flag blocks a
 * second sequence until the first has finished or stopped.
 */
package ru.lorrevio.client.ui.widget.diva;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.widget.holo.TextViewHolo;

public class VotesCountAnimator extends FrameLayout {

    public interface WidgetListener {
        public void onAnimationComplete();
    }

    @InjectView(R.id.diva_vote_count_animator_circle)
    ImageView circleView;

    @InjectView(R.id.diva_vote_count_animator_linearlayout)
    LinearLayout countContainer;

    private ViewGroup container;
    private WidgetListener listener;

    /**
     * The value currently on screen; animateVotesCount sets it and decrementCount lowers it once.
     */
    private int currentCount;
    private boolean animating = false;
    /**
     * Raised by reset while a sequence is running, and consumed by the next step's
     * handlePendingReset.
     */
    private boolean pendingReset = false;

    public VotesCountAnimator(Context context) {
        super(context);
        init(context);
    }

    public VotesCountAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        container = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.diva_vote_count_animator_layout, this, true);
        ButterKnife.inject(this, container);
        if (!isInEditMode()) {
            // The overlay stays hidden until a sequence starts; the layout preview keeps it
            // visible.
            setVisibility(INVISIBLE);
        }
    }

    public void reset() {
        // When idle, the overlay is already hidden, so there is nothing to undo and the flag stays
        // clear.
        if (animating) {
            pendingReset = true;
        }
    }

    /**
     * Returns true when a deferred reset has been applied, which tells the calling step to end the
     * chain.
     */
    private boolean handlePendingReset() {
        if (pendingReset) {
            resetState();
            return true;
        }
        return false;
    }

    /**
     * Ignored while running. The sequence is: fade in, wait 400 ms, show count - 1, wait 700 ms,
     * fade out, notify the listener. For 3 the user sees 3 and then 2. Returns whether it started.
     */
    public boolean animateVotesCount(int pVotesCount) {
        if (!animating) {
            currentCount = pVotesCount;
            animating = true;
            // The starting count is added before the fade so it appears together with the circle.
            countContainer.addView(createCountView(currentCount), createLayoutParams());
            startFadeIn();
            return true;
        }
        return false;
    }

    private void startFadeIn() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.diva_votes_count_fadein_anim);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onFadeInComplete();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The overlay and the circle may still be invisible from init or resetState, so both are
        // shown before the circle animates.
        setVisibility(VISIBLE);
        circleView.setVisibility(VISIBLE);
        circleView.startAnimation(anim);
    }

    private void onFadeInComplete() {
        if (!handlePendingReset()) {
            countContainer.postDelayed(new Runnable() {

                @Override
                public void run() {
                    decrementCount();
                }
            }, 400);
        }
    }

    private void decrementCount() {
        if (!handlePendingReset()) {
            currentCount--;
            countContainer.addView(createCountView(currentCount), createLayoutParams());
            // Index 0 holds the older count, so for 5 the container ends up showing only 4.
            countContainer.removeViewAt(0);
            countContainer.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scheduleFadeOut();
                }
            }, 700);
        }
    }

    private void scheduleFadeOut() {
        if (!handlePendingReset()) {
            fadeOut();
        }
    }

    private void fadeOut() {
        if (!handlePendingReset()) {
            // The count disappears as the circle starts to fade out.
            countContainer.removeAllViews();
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.diva_votes_count_fadeout_anim);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onFadeOutComplete();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            circleView.startAnimation(anim);
        }
    }

    private void onFadeOutComplete() {
        if (!handlePendingReset()) {
            // State is cleared before the callback, so a listener can start a new sequence at
            // once.
            resetState();
            if (listener != null) {
                listener.onAnimationComplete();
            }
        }
    }

    private void resetState() {
        pendingReset = false;
        animating = false;
        countContainer.removeAllViews();
        circleView.setVisibility(INVISIBLE);
        setVisibility(INVISIBLE);
    }

    private TextView createCountView(int value) {
        TextViewHolo tv = new TextViewHolo(getContext());
        if (!isInEditMode()) {
            // The text style is skipped in the layout preview.
            tv.setTextAppearance(getContext(), R.style.DivaVoteCountValue);
        }
        tv.setSingleLine();
        tv.setText(String.valueOf(value));
        return tv;
    }

    private FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent pass measures the children first; the circle is measured again below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // An UNSPECIFIED dimension imposes no limit, so the other dimension decides the side of
        // the square.
        int proposedWidth = Integer.MAX_VALUE;
        int proposedHeight = Integer.MAX_VALUE;
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        if (mode != View.MeasureSpec.UNSPECIFIED) {
            proposedWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        }

        mode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (mode != View.MeasureSpec.UNSPECIFIED) {
            proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        }

        // With a width limit of 300 and a height limit of 200, the circle is measured at exactly
        // 200 by 200, and the view becomes a 200 px square.
        int size = Math.min(proposedWidth, proposedHeight);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);

        circleView.measure(measureSpec, measureSpec);
        int width = circleView.getMeasuredWidth();
        int height = circleView.getMeasuredHeight();
        int finalSize = Math.max(width, height);

        setMeasuredDimension(finalSize, finalSize);
    }

    public void setListener(WidgetListener listener) {
        this.listener = listener;
    }
}
