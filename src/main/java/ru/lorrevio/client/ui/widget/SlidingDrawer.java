package ru.lorrevio.client.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Drawer that slides up from the bottom edge. Closed, only the handle shows, at the bottom; open,
 * the handle sits at the top and the content fills the space below it. The handle can be dragged
 * and flung, and a tap on it opens or closes the drawer with an animation.
 * <p>
 * The handle and the content are children named by the android:handle and android:content
 * attributes. Alpha and translation go through NineViewGroup, so the whole drawer can be faded and
 * moved by property animations (see MambaSlidingDrawer). A subclass that reports isLocked() true
 * stops the drawer from reacting to touches.
 */
public class SlidingDrawer extends NineViewGroup {

    /**
     * Sorted by attribute id, as obtainStyledAttributes requires: handle, then content.
     */
    private static final int[] ATTRS = {android.R.attr.handle, android.R.attr.content};

    private static final int ANIMATION_DURATION = 300;

    /**
     * Release speed, in dp per second, above which the drawer follows the fling direction instead
     * of the half it was released in.
     */
    private static final int FLING_VELOCITY_DP = 150;

    private final int handleId;
    private final int contentId;

    private View handle;
    private View content;

    private final Rect frame = new Rect();
    private final Scroller scroller;
    private final int touchSlop;
    private final int flingVelocity;

    private VelocityTracker velocityTracker;

    private boolean expanded;
    private boolean tracking;
    private boolean animating;
    /**
     * Where the running animation ends: true for open.
     */
    private boolean expandedTarget;
    private boolean moved;
    private int downY;

    /**
     * Distance from the handle's top to the finger, kept while dragging so the handle does not
     * jump under the finger.
     */
    private int touchDelta;

    private OnDrawerOpenListener onDrawerOpenListener;
    private OnHandlerScrollListener onHandlerScrollListener;

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            doAnimationStep();
        }
    };

    public SlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyle, 0);
        try {
            handleId = a.getResourceId(0, 0);
            contentId = a.getResourceId(1, 0);
        } finally {
            a.recycle();
        }
        if (handleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer to a valid child.");
        }
        if (contentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
        }
        if (handleId == contentId) {
            throw new IllegalArgumentException("The content and handle attributes must refer to different children.");
        }

        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        flingVelocity = (int) (FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewById(handleId);
        if (handle == null) {
            throw new IllegalArgumentException("The handle attribute must refer to an existing child.");
        }
        content = findViewById(contentId);
        if (content == null) {
            throw new IllegalArgumentException("The content attribute must refer to an existing child.");
        }
        // Closed at start; the content appears when the drawer is dragged or opened.
        content.setVisibility(GONE);
    }

    public View getContent() {
        return content;
    }

    /**
     * Always false here; subclasses that can be locked override it.
     */
    public boolean isLocked() {
        return false;
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        onDrawerOpenListener = listener;
    }

    public void setOnHandlerScrollListener(OnHandlerScrollListener listener) {
        onHandlerScrollListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        // The content takes the height the handle leaves free.
        final int contentHeight = Math.max(0, heightSize - handle.getMeasuredHeight());
        content.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While the handle follows a finger or an animation, the children keep their positions;
        // a layout pass would snap them back.
        if (tracking || animating) {
            return;
        }
        final int width = r - l;
        final int height = b - t;
        final int handleWidth = handle.getMeasuredWidth();
        final int handleHeight = handle.getMeasuredHeight();

        final int handleLeft = (width - handleWidth) / 2;
        final int handleTop = expanded ? 0 : height - handleHeight;

        handle.layout(handleLeft, handleTop, handleLeft + handleWidth, handleTop + handleHeight);
        content.layout(0, handleTop + handleHeight, content.getMeasuredWidth(),
                handleTop + handleHeight + content.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isLocked()) {
            return false;
        }
        final int action = event.getActionMasked();
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        handle.getHitRect(frame);
        if (!tracking && !frame.contains(x, y)) {
            return false;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            startTracking(y);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isLocked()) {
            return false;
        }
        if (tracking) {
            velocityTracker.addMovement(event);
            final int y = (int) event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(y - downY) > touchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        moveHandle(y - touchDelta);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    velocityTracker.computeCurrentVelocity(1000);
                    final float velocity = velocityTracker.getYVelocity();
                    stopTracking();
                    if (!moved) {
                        // A tap on the handle toggles the drawer; a cancelled touch leaves it as it is.
                        animateTo(event.getActionMasked() == MotionEvent.ACTION_UP ? !expanded : expanded);
                    } else if (Math.abs(velocity) > flingVelocity) {
                        // A fling upwards opens, downwards closes.
                        animateTo(velocity < 0);
                    } else {
                        // A slow release settles in the half the handle is in.
                        animateTo(handle.getTop() < (getHeight() - handle.getHeight()) / 2);
                    }
                    break;
                default:
                    break;
            }
        }
        return tracking || animating || super.onTouchEvent(event);
    }

    private void startTracking(int y) {
        // A touch on the handle stops a running animation where it is.
        if (animating) {
            scroller.abortAnimation();
            animating = false;
            removeCallbacks(animationStep);
        }
        tracking = true;
        moved = false;
        downY = y;
        touchDelta = y - handle.getTop();
        handle.setPressed(true);
        prepareContent();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void stopTracking() {
        tracking = false;
        handle.setPressed(false);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Shows the content right under the handle before it starts moving. The content was gone
     * while closed, and layout passes are skipped while tracking, so it is measured and placed
     * here.
     */
    private void prepareContent() {
        if (content.getVisibility() != VISIBLE) {
            content.setVisibility(VISIBLE);
        }
        final int contentHeight = Math.max(0, getHeight() - handle.getHeight());
        content.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        content.layout(0, handle.getBottom(), content.getMeasuredWidth(),
                handle.getBottom() + content.getMeasuredHeight());
    }

    /**
     * Moves the handle, and the content with it, so that the handle's top is at position, kept
     * between fully open (0) and closed (handle at the bottom edge).
     */
    private void moveHandle(int position) {
        final int closedTop = getHeight() - handle.getHeight();
        if (position < 0) {
            position = 0;
        } else if (position > closedTop) {
            position = closedTop;
        }
        final int offset = position - handle.getTop();
        if (offset != 0) {
            handle.offsetTopAndBottom(offset);
            content.offsetTopAndBottom(offset);
            invalidate();
            if (onHandlerScrollListener != null) {
                onHandlerScrollListener.onHandlerMoved(handle, handle.getTop(), offset);
            }
        }
    }

    private void animateTo(boolean open) {
        prepareContent();
        final int from = handle.getTop();
        final int to = open ? 0 : getHeight() - handle.getHeight();
        expandedTarget = open;
        animating = true;
        scroller.startScroll(0, from, 0, to - from, ANIMATION_DURATION);
        ViewCompat.postOnAnimation(this, animationStep);
    }

    private void doAnimationStep() {
        if (!animating) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            moveHandle(scroller.getCurrY());
        }
        if (scroller.isFinished()) {
            animating = false;
            if (expandedTarget) {
                openDrawer();
            } else {
                closeDrawer();
            }
        } else {
            ViewCompat.postOnAnimation(this, animationStep);
        }
    }

    private void openDrawer() {
        moveHandle(0);
        content.setVisibility(VISIBLE);
        if (!expanded) {
            expanded = true;
            if (onDrawerOpenListener != null) {
                onDrawerOpenListener.onDrawerOpened();
            }
        }
    }

    private void closeDrawer() {
        moveHandle(getHeight() - handle.getHeight());
        content.setVisibility(GONE);
        expanded = false;
    }

    /**
     * Called once each time the drawer becomes fully open.
     */
    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    /**
     * Called for every step the handle moves, by drag or animation.
     */
    public interface OnHandlerScrollListener {
        /**
         * @param handle   the handle view
         * @param position the handle's new top, relative to the drawer
         * @param offset   pixels moved in this step, negative upwards
         */
        void onHandlerMoved(View handle, int position, int offset);
    }
}
