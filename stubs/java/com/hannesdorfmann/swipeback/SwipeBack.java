// Stand-in for the SwipeBack library's com.hannesdorfmann.swipeback.SwipeBack (library not served
// by any registry): a container that becomes the activity's content view and lets the user drag
// the content off to the right to go back.
package com.hannesdorfmann.swipeback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.hannesdorfmann.swipeback.transformer.SwipeBackTransformer;

/**
 * Two layers: the swipe-back container (the area revealed on the left, with its own background)
 * and the content above it. A drag that starts where the touch mode allows moves the content to
 * the right; let go past half the size, or flung to the right, it slides fully off and the
 * transformer's onSwipeBackCompleted runs, otherwise it slides back and onSwipeBackReseted runs.
 */
public class SwipeBack extends FrameLayout {

    /**
     * The content is moved by translation, so its laid-out position never changes (see ViewHelper).
     */
    static final boolean USE_TRANSLATIONS = true;

    /** No swiping. */
    private static final int TOUCH_MODE_NONE = 0;
    /** A swipe starts only near the content's left edge. */
    private static final int TOUCH_MODE_BEZEL = 1;
    /** A swipe starts anywhere on the content. */
    private static final int TOUCH_MODE_FULLSCREEN = 2;

    private static final int BEZEL_SIZE_DP = 24;
    private static final int MAX_ANIMATION_DURATION_MS = 300;

    private final Activity mActivity;
    private final FrameLayout mSwipeBackContainer;
    private final FrameLayout mContentContainer;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mBezelSize;

    private SwipeBackTransformer mTransformer;
    private int mTouchMode = TOUCH_MODE_BEZEL;
    private boolean mHardwareLayerEnabled;
    private int mSize;

    private int mOffset;
    private boolean mTracking;
    private boolean mDragging;
    private float mInitialX;
    private float mInitialY;
    private float mLastX;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    private SwipeBack(Activity activity) {
        super(activity);
        mActivity = activity;

        mSwipeBackContainer = new FrameLayout(activity);
        mContentContainer = new FrameLayout(activity);
        addView(mSwipeBackContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mContentContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ViewConfiguration configuration = ViewConfiguration.get(activity);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        mBezelSize = (int) (BEZEL_SIZE_DP * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Makes a SwipeBack for the activity; the activity's layout goes in through
     * setContentView(int), which then makes it the activity's content view. LEFT is the only
     * position.
     */
    public static SwipeBack attach(Activity activity, Position position) {
        // position is ignored, and the swipe is always from the left; in the library it picks the
        // edge the swipe starts from.
        return new SwipeBack(activity);
    }

    /** The activity's content view is set once the layout is in, so the activity finds its views. */
    public SwipeBack setContentView(int layoutResId) {
        mContentContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mContentContainer, true);
        if (getParent() == null) {
            mActivity.setContentView(this);
        }
        return this;
    }

    /**
     * 0: no swiping, 1: from the left edge only, 2: from anywhere on the content.
     */
    public SwipeBack setTouchMode(int touchMode) {
        mTouchMode = touchMode;
        if (touchMode == TOUCH_MODE_NONE) {
            endTracking();
        }
        return this;
    }

    public SwipeBack setSwipeBackContainerBackgroundColor(int color) {
        return setSwipeBackContainerBackgroundDrawable(new ColorDrawable(color));
    }

    @SuppressWarnings("deprecation")
    public SwipeBack setSwipeBackContainerBackgroundDrawable(Drawable drawable) {
        mSwipeBackContainer.setBackgroundDrawable(drawable);
        return this;
    }

    /**
     * Whether the content is drawn into a hardware layer while it moves.
     */
    public SwipeBack setHardwareLayerEnabled(boolean enabled) {
        mHardwareLayerEnabled = enabled;
        return this;
    }

    /**
     * The distance, in pixels, of a full swipe. Until set, the view's width.
     */
    public SwipeBack setSize(int size) {
        mSize = size;
        return this;
    }

    public SwipeBack setSwipeBackTransformer(SwipeBackTransformer transformer) {
        mTransformer = transformer;
        if (transformer != null) {
            transformer.onSwipeBackViewCreated(this, mActivity, mSwipeBackContainer);
        }
        return this;
    }

    /**
     * Slides the content back into place.
     */
    public void close() {
        endTracking();
        animateTo(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTouchMode == TOUCH_MODE_NONE || isAnimating()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mDragging) {
                    trackMovement(ev);
                    checkDragStart(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTracking();
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if ((mTouchMode == TOUCH_MODE_NONE && !mDragging) || isAnimating()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                startTracking(ev);
                return mTracking;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    return false;
                }
                trackMovement(ev);
                if (!mDragging) {
                    checkDragStart(ev);
                }
                if (mDragging) {
                    float x = ev.getX();
                    setOffset(clamp(mOffset + Math.round(x - mLastX)));
                    mLastX = x;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    trackMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    boolean complete = velocity > mMinFlingVelocity || (velocity > -mMinFlingVelocity && mOffset > getSize() / 2);
                    endTracking();
                    animateTo(complete ? getSize() : 0);
                } else {
                    endTracking();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    endTracking();
                    animateTo(0);
                } else {
                    endTracking();
                }
                return true;
            default:
                return mTracking;
        }
    }

    private void startTracking(MotionEvent ev) {
        endTracking();
        float x = ev.getX();
        int contentLeft = ViewHelper.getLeft(mContentContainer);
        boolean onContent = x >= contentLeft;
        mTracking = onContent && (mTouchMode == TOUCH_MODE_FULLSCREEN || x <= contentLeft + mBezelSize);
        if (mTracking) {
            mInitialX = x;
            mInitialY = ev.getY();
            mLastX = x;
            mVelocityTracker = VelocityTracker.obtain();
            mVelocityTracker.addMovement(ev);
        }
    }

    private void trackMovement(MotionEvent ev) {
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
    }

    /**
     * A drag starts once the finger has moved right past the touch slop, more across than down.
     */
    private void checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - mInitialX;
        float dy = ev.getY() - mInitialY;
        if (dx > mTouchSlop && dx > Math.abs(dy)) {
            mDragging = true;
            mLastX = mInitialX + mTouchSlop;
            if (mHardwareLayerEnabled) {
                mContentContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void endTracking() {
        mTracking = false;
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private int getSize() {
        return mSize > 0 ? mSize : getWidth();
    }

    private int clamp(int offset) {
        return Math.max(0, Math.min(getSize(), offset));
    }

    private boolean isAnimating() {
        return mAnimator != null && mAnimator.isRunning();
    }

    private void setOffset(int offset) {
        mOffset = offset;
        mContentContainer.setTranslationX(offset);
        if (mTransformer != null) {
            int size = getSize();
            mTransformer.onSwiping(this, size > 0 ? offset / (float) size : 0f, offset);
        }
    }

    /**
     * Slides the content to target (0 or the full size), then reports where it ended.
     */
    private void animateTo(final int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        int size = Math.max(1, getSize());
        int duration = Math.max(1, MAX_ANIMATION_DURATION_MS * Math.abs(target - mOffset) / size);
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) {
                    return;
                }
                setOffset(target);
                mContentContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                if (mTransformer != null) {
                    if (target > 0) {
                        mTransformer.onSwipeBackCompleted(SwipeBack.this, mActivity);
                    } else {
                        mTransformer.onSwipeBackReseted(SwipeBack.this, mActivity);
                    }
                }
            }
        });
        mAnimator.start();
    }
}
