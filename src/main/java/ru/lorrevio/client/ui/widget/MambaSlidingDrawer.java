/*
 * Slides the drawer vertically by its own height while fading its alpha, to show or hide it, and
 * lets callers lock it in place. show and hide each end any running animation first, so its end
 * listener finishes its cleanup before a new animation starts. During a hide the drawer is marked
 * as transitioning, which blocks focus to its children and intercepts every touch. When the hide
 * ends, its listener restores the earlier transitioning flag, makes the view GONE and resets its
 * translation.
 */
package ru.lorrevio.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class MambaSlidingDrawer extends SlidingDrawer {

    /**
     * When true, show and hide make no change beyond ending an animation that is already running.
     */
    private boolean locked;

    private boolean transitioning;
    /**
     * Holds the transitioning value from when a hide started, so the end of the hide restores it
     * rather than leaving the flag stuck on true.
     */
    private boolean transitioningBeforeHide;
    /**
     * Holds the animation started last, or null once it has finished; show and hide call end on it
     * so that two animations never run at once.
     */
    private Animator currentAnimator;

    private final Animator.AnimatorListener showEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            currentAnimator = null;
            requestLayout();
        }
    };

    private final Animator.AnimatorListener hideEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // The offset left by the slide-down is cleared while the view becomes GONE.
            setTranslationY(0);
            setVisibility(GONE);
            setTransitioning(transitioningBeforeHide);
            currentAnimator = null;
        }
    };

    public MambaSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.locked = false;
    }

    public MambaSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.locked = false;
    }

    public void show() {
        if (currentAnimator != null) {
            currentAnimator.end();
        }

        // Runs only on a real change of state, so show on an already visible drawer does nothing
        // beyond ending any running animation.
        if (getVisibility() != VISIBLE && !locked) {
            setAlpha(0);
            setVisibility(VISIBLE);
            setTranslationY(getHeight());

            AnimatorSet anim = new AnimatorSet();
            AnimatorSet.Builder builder = anim.play(ObjectAnimator.ofFloat(this, "alpha", 1));
            builder.with(ObjectAnimator.ofFloat(this, "translationY", getHeight(), 0));
            anim.addListener(showEndListener);
            currentAnimator = anim;
            anim.start();
        }
    }

    public void hide() {
        if (currentAnimator != null) {
            currentAnimator.end();
        }

        if (getVisibility() != GONE && !locked) {
            setAlpha(1);
            // Saves the flag before forcing it to true, so a drawer that was not transitioning
            // goes back to false when the hide finishes.
            transitioningBeforeHide = transitioning;
            setTransitioning(true);

            AnimatorSet anim = new AnimatorSet();
            AnimatorSet.Builder builder = anim.play(ObjectAnimator.ofFloat(this, "alpha", 0));
            builder.with(ObjectAnimator.ofFloat(this, "translationY", 0, getHeight()));
            anim.addListener(hideEndListener);
            currentAnimator = anim;
            anim.start();
        }
    }

    public void setTransitioning(boolean value) {
        transitioning = value;
        setDescendantFocusability(transitioning
                ? FOCUS_BLOCK_DESCENDANTS
                : FOCUS_AFTER_DESCENDANTS);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While transitioning the drawer takes every touch itself, so its children get none during
        // the hide animation.
        return transitioning || super.onInterceptTouchEvent(event);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

}
