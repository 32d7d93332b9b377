/*
 * A FrameLayout that never intercepts touches meant for its children but consumes every touch that
 * reaches it, passing each one to a gesture detector. A down event stops the scroller and posts a
 * redraw. Scroll gestures are reported as handled without moving anything.
 */
package ru.lorrevio.client.ui.widget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class AlienProfileFrameLayout extends FrameLayout {
    private GestureDetectorCompat gestureDetector;
    private Scroller scroller;


    public AlienProfileFrameLayout(Context context) {
        this(context, null);
    }

    public AlienProfileFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlienProfileFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        gestureDetector = new GestureDetectorCompat(context, new MGestureListener());
        scroller = new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets child views receive events before this layout sees them.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true for every event keeps this view receiving the rest of each gesture,
        // whatever the detector decides.
        return true;
    }

    class MGestureListener extends GestureDetector.SimpleOnGestureListener {

        private MGestureListener() {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }


        @Override
        public boolean onDown(MotionEvent e) {
            // Stops any fling in progress the moment a new touch starts, then schedules a redraw
            // on the next animation frame.
            scroller.forceFinished(true);
            ViewCompat.postInvalidateOnAnimation(AlienProfileFrameLayout.this);
            return true;
        }

    }

}
