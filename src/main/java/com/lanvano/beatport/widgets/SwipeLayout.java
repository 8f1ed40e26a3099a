/*
 * Lets a descendant with id front be dragged sideways to uncover a back view, then settles it open
 * at backOpenSize or closed at zero. onInterceptTouchEvent records where a touch begins and starts
 * intercepting once a move is clearly horizontal. onTouchEvent then drags the front view with
 * clamping and resistance, and on release picks open or closed from distance and fling speed.
 * resetTouchState clears the per-gesture fields. The static swipedView, shared by every instance,
 * lets opening one front view close the one opened before.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.lanvano.beatport.R;
import com.lanvano.beatport.logging.Log;

import java.lang.ref.WeakReference;

/** A View Layout that manages back-view behaviour for swipeable views */
public class SwipeLayout extends FrameLayout {

    private static final String TAG = SwipeLayout.class.getSimpleName();

    /**
     * Weak, so a recorded front view, such as a row scrolled out of a list, can still be garbage
     * collected.
     */
    static WeakReference<View> swipedView;

    private float downRawX;
    private float downRawY;
    private float frontStartTranslationX;
    /**
     * Drag beyond the allowed limit is divided by this; larger values make overshoot stiffer.
     */
    private float resistance = 3.5f;

    private int backOpenSize;
    private int touchSlop; // Min distance before a user is interpreted swiping
    /**
     * Subtracting this removes the jump when swiping starts. With touchSlop 8, a drag first
     * detected at 9 pixels moves the front view by 1, not 9.
     */
    private int slopOffset; // slop to offset by when jumping from x origin 0 to x > touchSlop
    private double minFlingVelocity;
    private double maxFlingVelocity;

    private int viewWidth = 1; // 1 and not 0 to prevent division by zero
    private View frontView;
    private long animationDuration;
    private float locationOffsetX;

    // Layout State Values
    private boolean leftSwipeEnabled = true;
    /**
     * With these defaults only leftward drags can open, fading is off and velocity tracking is on.
     */
    private boolean rightSwipeEnabled = false;
    private boolean fadeEnabled = false;
    private boolean velocityEnabled = true;

    private boolean swiping;
    private boolean settling;
    private VelocityTracker velocityTracker;

    public SwipeLayout(Context context) {
        super(context);
        init(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
        backOpenSize = getBackOpenSize(context);
        // Dividing by 1000 turns pixels per second into pixels per millisecond, the unit of
        // computeCurrentVelocity(1) in onTouchEvent.
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity() / 1000.00f;
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity() / 1000.00f;
        animationDuration = getShortAnimTime(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN: {
                //allow the front view to slide when user touches the screen
                frontView = findFrontView(this);

                // Without a front view nothing is recorded, so no tracker exists and later moves
                // cannot start a swipe.
                if (frontView == null) {
                    Log.w(TAG, "couldn't find front");
                    intercepted = false;
                    break;
                }

                // The down is never intercepted, so children still receive it; this only records
                // the starting translation, the touch point and a fresh tracker.
                frontStartTranslationX = frontView.getTranslationX();
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                // With velocityEnabled false no tracker is obtained, so the move branch cannot
                // start a swipe.
                if (velocityEnabled) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                resetTouchState();
                intercepted = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Once swiping, each further move is intercepted so the rest of the gesture goes
                // to onTouchEvent.
                if (swiping) {
                    Log.i(TAG, "already swiping, still intercept");
                    intercepted = true; // already swiping
                    break;
                }

                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);

                    // A move counts as a swipe when horizontal travel exceeds touchSlop and
                    // vertical travel stays under half of it. dx 20 with dy 9 qualifies; dy 11
                    // does not. slopOffset takes the sign of the first qualifying dx.
                    float dx = ev.getRawX() - downRawX;
                    float dy = ev.getRawY() - downRawY;

                    // user is swiping horizontally, intercept so we can handle the touches
                    if (Math.abs(dx) > touchSlop && Math.abs(dy) < Math.abs(dx) / 2) {
                        swiping = true;
                        if (slopOffset == 0) {
                            slopOffset = dx > 0 ? touchSlop : -touchSlop;
                        }

                        intercepted = true;
                    }
                }
                break;
            }
        }

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ev.offsetLocation(locationOffsetX, 0);
        // Width is read lazily on a touch after layout, since it can still be zero while the
        // constructors run.
        if (viewWidth < 2) {
            viewWidth = getWidth();
        }

        boolean handled = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Finger travel is added to the translation the front view had at touch down, so
                // dragging an open view continues from its open position.
                float dX = ev.getRawX() - downRawX + frontStartTranslationX - slopOffset;
                if (swiping) {
                    // Asks ancestors, such as a scrolling list, not to intercept the rest of the
                    // drag.
                    frontView.getParent().requestDisallowInterceptTouchEvent(true);

                    // min and max translationX will be 0 if either left or right swipe is disabled,
                    // otherwise one will be -backOpenSize and the other backOpenSize.
                    int minTranslationX = leftSwipeEnabled ? -backOpenSize : 0;
                    int maxTranslationX = rightSwipeEnabled ? backOpenSize : 0;

                    // limit the translation in each direction
                    float limitTranslationX = Math.min(Math.max(dX, minTranslationX), maxTranslationX);
                    // resist translation if past the limit and it's enabled
                    float resistTranslationX = ((dX < minTranslationX && leftSwipeEnabled) || (dX > maxTranslationX && rightSwipeEnabled)) ?
                            (dX - limitTranslationX) / resistance : 0;
                    // With backOpenSize 200 and only left swipe enabled, dX -235 gives -200 plus
                    // -35/3.5, so -210. dX 40 clamps to 0 with no resistance, because rightward
                    // overshoot is resisted only when right swipe is enabled.
                    frontView.setTranslationX(limitTranslationX + resistTranslationX);

                    if (fadeEnabled) {
                        // Alpha falls from 1 at rest to 0 when the clamped translation reaches
                        // half the width; width 1000 and translation -200 give 0.6.
                        frontView.setAlpha(Math.max(0,
                                Math.min(1, 1 - 2 * Math.abs(limitTranslationX) / viewWidth)));
                    }
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Unlike the move branch, this leaves out the starting translation and slopOffset,
                // so it measures only this gesture's finger travel.
                float dX = ev.getRawX() - downRawX;
                velocityTracker.addMovement(ev);
                velocityTracker.computeCurrentVelocity(1);
                float xv = velocityTracker.getXVelocity();
                float yv = velocityTracker.getYVelocity();
                float speed = Math.abs(xv);

                // Travel over half the back view decides on its own, meaning over 100 pixels when
                // backOpenSize is 200. Otherwise a fast enough, mostly horizontal fling decides.
                boolean dismiss = false;
                boolean dismissRight = false;
                // open if dragged past half of the back view
                if (Math.abs(dX) > backOpenSize * 0.5 && swiping) {
                    dismiss = true;
                    dismissRight = dX > 0;
                } else if (minFlingVelocity <= speed && speed <= maxFlingVelocity && Math.abs(yv) < speed && swiping) {
                    // open only if the fling goes the same way as the drag
                    boolean dismissDirEqualsDragDir = (xv < 0) == (dX < 0);
                    dismiss = dismissDirEqualsDragDir;
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }

                float remainDistance = 0f;
                if (!dismiss) {
                    // Settling closed means the remaining distance is the current offset from
                    // zero.
                    remainDistance = Math.abs(frontView.getTranslationX());
                } else {
                    remainDistance = Math.abs(frontView.getTranslationX() - backOpenSize);
                }

                //calculate animation duration
                double acceleration = Math.max(0.05, Math.pow(speed, 2) / (2 * remainDistance));
                // Duration follows a constant deceleration: acceleration is speed squared over
                // twice the remaining distance, floored at 0.05, and t is the square root of
                // distance over acceleration. A release at rest with 100 pixels left gives t ≈ 45
                // ms; speed 5 px/ms over 100 pixels gives a = 0.125 and t ≈ 28 ms.
                double t = Math.sqrt(remainDistance / acceleration);

                Log.v(TAG, "Acceleration: " + acceleration + " Swipe duration: " + t + " velocity: " + speed + " minfling:" + minFlingVelocity + " " + maxFlingVelocity);

                // An open decided in a disabled direction falls to the else branch and slides back
                // to zero.
                if (dismiss && ((dismissRight && rightSwipeEnabled) || (!dismissRight && leftSwipeEnabled))) {
                    // dismiss
                    if (!settling) {
                        // close the previously swiped view
                        if (swipedView != null && swipedView.get() != null) {
                            // The front view recorded by an earlier open slides closed before this
                            // one becomes the recorded view.
                            animateClose(swipedView.get());
                        }

                        swipedView = new WeakReference<>(frontView);
                        // setListener(null) drops any listener left on the view's reused property
                        // animator by earlier animations.
                        frontView.animate()
                                .translationX(dismissRight ? backOpenSize : -backOpenSize)
                                .alpha(1)
                                .setDuration((long) t)
                                .setListener(null)
                                .setInterpolator(new DecelerateInterpolator());

                    }
                } else {
                    // cancel
                    frontView.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration((long) t)
                            .setListener(null)
                            .setInterpolator(new DecelerateInterpolator());
                }

                // Reset comes last because the animations above still need frontView.
                resetTouchState();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Cancel acts only while a gesture is tracked, sliding the front view closed if it
                // was being dragged.
                if (velocityTracker != null) {
                    if (frontView != null && swiping) {
                        animateClose(frontView);
                    }
                    resetTouchState();
                }
                break;
            }
        }
        return handled;
    }

    private void resetTouchState() {
        if (velocityTracker != null) {
            // A recycled tracker returns to a shared pool and must not be used again, hence the
            // null.
            velocityTracker.recycle();
            velocityTracker = null;
        }
        downRawX = 0;
        downRawY = 0;
        frontStartTranslationX = 0;
        frontView = null;
        swiping = false;
        // Clearing slopOffset lets the next swipe take its sign afresh.
        slopOffset = 0;
    }

    private static View findFrontView(View container) {
        // findViewById also matches the container itself, so a view whose own id is front is its
        // own front view.
        View frontView = container.findViewById(R.id.front);
        if (frontView == null) {
            return null; // require explicit front
        }
        return frontView;
    }

    /**
     * Closing uses the platform short animation time rather than the speed-based duration computed
     * on release.
     */
    private static void animateClose(View frontView) {
        frontView.animate()
                .translationX(0)
                .alpha(1)
                .setDuration(getShortAnimTime(frontView.getContext()))
                .setListener(null);
    }

    private static int getShortAnimTime(Context context) {
        return context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    private static int getBackOpenSize(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.list_view_back_open_size);
    }

    public static AbsListView.OnScrollListener makeScrollListener() {

        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                final int childCount = view.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    View child = view.getChildAt(i);
                    child = SwipeLayout.findFrontView(child);
                    // Only front views sitting exactly at the open offset on either side are
                    // closed; views mid-drag are left alone. Moving the translation by one pixel
                    // first means a later scroll callback before the animation advances no longer
                    // sees an exact match.
                    if (child != null && Math.abs(child.getTranslationX()) == getBackOpenSize(view.getContext())) {
                        child.setTranslationX(child.getTranslationX() - 1);
                        animateClose(child);
                    }
                }
            }
        };
    }
}
