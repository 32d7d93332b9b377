/*
 * Animates the floating button up or down by a pixel offset, then rewrites its RelativeLayout
 * margins so the button stays where the animation left it. moveUp and moveDown each start a
 * TranslateAnimation with a FabAnimationListener that carries the signed margin change, and the
 * listener's onAnimationEnd does the actual repositioning.
 */
package ru.lorrevio.client.ui.widget.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.shamanland.fab.FloatingActionButton;

public class MambaFloatingActionButton extends FloatingActionButton {
    public static final int DURATION_MILLIS = 300;

    public MambaFloatingActionButton(Context context) {
        super(context);
    }

    public MambaFloatingActionButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MambaFloatingActionButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public void moveUp(int offset) {
        final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -offset);
        animation.setDuration(DURATION_MILLIS);
        // Fill-after is off, so the drawn offset disappears when the animation ends; the margin
        // change made by the listener is what keeps the button in its new place.
        animation.setFillAfter(false);
        animation.setAnimationListener(new FabAnimationListener(offset));

        startAnimation(animation);
    }

    public void moveDown(int offset) {
        final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, offset);
        animation.setDuration(DURATION_MILLIS);
        animation.setFillAfter(false);
        // The sign is flipped so the listener shrinks the bottom margin: with a bottom margin of
        // 116, moveDown(100) leaves 16.
        animation.setAnimationListener(new FabAnimationListener(offset * -1));
        startAnimation(animation);
    }


    class FabAnimationListener implements Animation.AnimationListener {
        private final int offset;

        public FabAnimationListener(int offset) {
            this.offset = offset;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            clearAnimation();

            // The cast requires the button's parent to be a RelativeLayout; any other LayoutParams
            // type throws ClassCastException here.
            RelativeLayout.LayoutParams lpView =
                    (RelativeLayout.LayoutParams) getLayoutParams();

            final int rightMargin = lpView.rightMargin;
            final int bottomMargin = lpView.bottomMargin;

            RelativeLayout.LayoutParams relParams
                    = new RelativeLayout.LayoutParams(
                    getWidth(), getHeight());
            relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Only the right and bottom margins carry over, left and top become 0, and the params
            // hold just the two parent-alignment rules. For example, a bottom margin of 16 becomes
            // 116 after moveUp(100).
            relParams.setMargins(0, 0, rightMargin, offset + bottomMargin);
            setLayoutParams(relParams);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
