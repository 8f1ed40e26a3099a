/*
 * Draws a touch ripple under or over a FrameLayout's children: a tinted overlay that fills the
 * clip bounds, plus a circle that grows from the touch point or from the center. onTouchEvent
 * resets the state flags on DOWN, cancels any running animators and posts holdRunnable after the
 * tap timeout. That runnable then plays either a quick grow-and-fade, if the finger is already up,
 * or a slower fill for a long press. ObjectAnimators drive the view by property name through
 * setRadius and setRippleAlpha, which recompute the paint alphas and invalidate. Touches run this
 * logic only after a non-null click listener has been set through setOnClickListener.
 */
package com.lanvano.beatport.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.lanvano.beatport.R;
import com.lanvano.beatport.logging.Log;

public class RippleView extends FrameLayout {
    public final static int FADE_DURATION = 150;
    public final static int GROW_DURATION = 350;
    private static final String TAG = RippleView.class.getSimpleName();
    private static final int DEFAULT_COLOR = Color.TRANSPARENT;
    private static final float DEFAULT_OPACITY = 0.1f;
    /**
     * Read once when the class loads; it is the delay between DOWN and holdRunnable, which
     * separates a tap from a hold.
     */
    private static final long tapTimeout = ViewConfiguration.getTapTimeout();
    private Paint circlePaint;
    private Paint overlayPaint;
    private ObjectAnimator growAnimator;
    /**
     * Replaced from the canvas on every draw, so the overlay follows the current clip area.
     */
    private Rect clipBounds;

    /**
     * Fraction of the maximum grow width. setRadius sets it as radius divided by that width, and
     * the fade animator brings it to 0; it drives the overlay alpha.
     */
    private float rippleAlpha = 0;
    private float radius;
    private float centerX;
    private float centerY;
    /**
     * Once fadeOutRipple sets this, setRadius stops touching the overlay alpha, so a still-running
     * grow animation cannot undo the fade. It is reset on DOWN.
     */
    private boolean isFadingOut = false;
    /**
     * True from DOWN until holdRunnable runs; on UP it signals that the runnable should run at
     * once instead of waiting out the timeout.
     */
    private boolean pendingHold = false;
    /**
     * When set, the maximum grow width is half the view width and the overlay is drawn as a
     * circle. Reading the attributes also forces a centered ripple.
     */
    private boolean circular = false;

    /**
     * State variables.
     */
    private boolean released = false;
    /**
     * Set on CANCEL so that a holdRunnable still pending does nothing.
     */
    private boolean cancelled = false;
    /**
     * Chooses between drawing in onDraw, before the children, and in dispatchDraw, after them.
     */
    private boolean drawBehindContent = true;
    private boolean centerRipple = false;
    private int rippleColor = DEFAULT_COLOR;
    private float opacity = DEFAULT_OPACITY;

    /**
     * Interpolators used for animations.
     */
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Keep track of clickables.
     */
    private boolean clickable;

    /**
     * Runnable, which is posted once the timeout for tap is racked.
     * <p>
     * If the user do a longpress, than it will show the ripple effect.
     */
    private Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that a later UP does not post the runnable a second time.
            pendingHold = false;

            // Released before the timeout: the touch was a short tap.
            if (released) {
                /**
                 * On older OS versions show the full ripple at once and clear it
                 * after the fade duration instead of animating it.
                 */
                if (AndroidUtils.isRunningOldOs()) {
                    // On older OS versions the ripple jumps to full size, then resets to radius 0
                    // after FADE_DURATION.
                    setRadius(getGrowMaxWidth());
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRadius(0);
                        }
                    }, FADE_DURATION);
                } else {
                    // Tap path: the grow animator and the fade run together. For a width of 300,
                    // the radius goes from 60 to 300 over 350 ms while the overlay fades out over
                    // 150 ms.
                    growAnimator = createGrowAnimator(getGrowMaxWidth());
                    growAnimator.start();
                    fadeOutRipple();
                }
            } else if (!cancelled) {
                // Long-press path: notify the listener, then fill from radius 0 over 700 ms. The
                // fade starts later, on UP.
                if (holdListener != null) {
                    holdListener.onHoldStart();
                }
                growAnimator = createFillAnimator(getGrowMaxWidth());
                growAnimator.start();
            }
        }
    };

    OnHoldListener holdListener;

    private int getGrowMaxWidth() {
        // For example, a 200-pixel-wide circular view grows to a radius of 100, and a rectangular
        // one grows to 200.
        int width = getWidth();
        return circular ? (getWidth() / 2) : width;
    }

    public RippleView(Context context) {
        super(context);
        init2(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init2(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init2(context, attrs);
    }

    private void init2(Context context, AttributeSet attrs) {
        // ViewGroups skip onDraw by default; without this call the ripple would never be drawn
        // behind the content.
        setWillNotDraw(false);
        if (attrs != null) {
            readStyledAttributes(context, attrs);
        }
        circlePaint = new Paint();
        circlePaint.setColor(rippleColor);
        // Both paints start fully transparent, so nothing shows before the first touch.
        circlePaint.setAlpha(0);

        overlayPaint = new Paint();
        overlayPaint.setColor(rippleColor);
        overlayPaint.setAlpha(0);

        // Until the first measure pass, the grow animator uses a width of 500; onMeasure rebuilds
        // it from the measured width.
        setupGestureDetector(500);      // recreated in onMeasure, which sets actual width
    }

    private void readStyledAttributes(Context context, AttributeSet attrs) {
        // The attributes are read by index 0 to 4 in the styleable's order, and a default is used
        // for any attribute that is absent.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RippleView, 0, 0);
        try {
            drawBehindContent = array.getBoolean(0, true);
            rippleColor = array.getColor(1, DEFAULT_COLOR);
            opacity = array.getFloat(2, DEFAULT_OPACITY);
            centerRipple = array.getBoolean(3, false);
            circular = array.getBoolean(4, false);
            if (circular) {
                centerRipple = true;
            }
        } finally {
            // Recycled in finally so that the TypedArray is returned even if a read throws.
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A centered ripple fixes its center at half the measured size, using integer division: a
        // view 101 pixels wide gets centerX 50.
        if (centerRipple) {
            centerX = getMeasuredWidth() / 2;
            centerY = getMeasuredHeight() / 2;
        }
        setupGestureDetector(getMeasuredWidth());
    }

    protected void setupGestureDetector(int width) {
        growAnimator = createGrowAnimator(width);
    }

    /**
     * This method creates the animator, which lets the ripple grow.
     */
    private ObjectAnimator createGrowAnimator(int width) {
        // The start radius is width / 5 in integer division, so a width of 302 starts at 60.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "radius", width / 5, width);
        animator.setInterpolator(decelerateInterpolator);
        animator.setDuration(GROW_DURATION);
        return animator;
    }

    private ObjectAnimator createFillAnimator(int width) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "radius", 0, width);
        animator.setInterpolator(decelerateInterpolator);
        // The press-and-hold fill runs twice as long as the tap grow, 700 ms.
        animator.setDuration(GROW_DURATION * 2);
        return animator;
    }

    /**
     * This method creates an animator, which lets the ripple fade away.
     */
    private ObjectAnimator createRippleAlphaAnimator() {
        // The fade starts from the current alpha, so a fade that begins mid-grow continues from
        // the overlay's present brightness.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rippleAlpha", rippleAlpha, 0);
        animator.setInterpolator(accelerateInterpolator);
        animator.setDuration(FADE_DURATION);
        return animator;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Without a click listener, touches go straight to FrameLayout and no ripple appears.
        if (!hasClickListener()) {
            return super.onTouchEvent(e);
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Log.v(TAG, "DOWN");
            released = false;
            cancelled = false;
            isFadingOut = false;

            // Cancelled before the fields are reset, so an old animation cannot write its radius
            // or alpha over the new touch.
            if (growAnimator != null) {
                growAnimator.cancel();
            }

            if (fadeAnimator != null) {
                fadeAnimator.cancel();
            }

            radius = 0;
            rippleAlpha = 0;

            if (!centerRipple) {
                // update ripple center after animators have been cancelled
                centerX = e.getX();
                centerY = e.getY();
            }

            pendingHold = true;
            // If UP arrives before this delay, the touch is treated as a tap; otherwise
            // holdRunnable starts the long-press fill.
            postDelayed(holdRunnable, tapTimeout);
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            released = true;
            Log.v(TAG, "UP");

            // An early UP removes the delayed runnable and posts it to run at once; because
            // released is now true, it plays the tap grow-and-fade.
            if (pendingHold) {
                removeCallbacks(holdRunnable);
                post(holdRunnable);
            }

            // Fades the overlay if a grow is running or the overlay is still visible. growAnimator
            // is non-null here because init2 creates it.
            if (growAnimator.isStarted() || rippleAlpha > 0) {
                fadeOutRipple();
            }

            // onHoldEnd fires on every UP, including short taps for which onHoldStart was never
            // called.
            if (holdListener != null) {
                holdListener.onHoldEnd();
            }
        } else if (e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            Log.v(TAG, "CANCEL");
            // A holdRunnable still pending then does nothing, because released is false and
            // cancelled is true.
            cancelled = true;
            radius = 0;
            growAnimator.cancel();
            fadeOutRipple();

            if (holdListener != null) {
                holdListener.onHoldCancel();
            }
        }
        // Passed on to FrameLayout so that the normal click handling still runs.
        return super.onTouchEvent(e);
    }

    /**
     * Holds the current fade; fadeOutRipple replaces it, so at most one fade drives rippleAlpha at
     * a time.
     */
    ObjectAnimator fadeAnimator;

    private void fadeOutRipple() {
        isFadingOut = true;

        // Cancelling the previous fade stops two animators from writing rippleAlpha at once.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        fadeAnimator = createRippleAlphaAnimator();
        fadeAnimator.start();
    }

    /**
     * Method, which is used for {@link android.animation.ObjectAnimator}.
     */
    public void setRadius(float r) {
        // For a maximum width of 300 and r = 150, rippleAlpha is 0.5. The overlay alpha becomes
        // (int)(127 * 0.1) = 12, and the circle alpha also comes to 12, so as the radius grows the
        // circle fades while the overlay brightens.
        if (radius != r) {
            radius = r;
            rippleAlpha = radius / getGrowMaxWidth();
            if (!isFadingOut) {
                overlayPaint.setAlpha((int) (Math.max(0, (int) (rippleAlpha * 255)) * opacity));
            }
            circlePaint.setAlpha((int) ((int) (255 * (1.0f - rippleAlpha)) * opacity));
            invalidate();
        }
    }

    /**
     * Method, which is used for {@link android.animation.ObjectAnimator}.
     */
    public void setRippleAlpha(float alpha) {
        // Changes only the overlay paint; the circle keeps the alpha that setRadius last gave it.
        if (rippleAlpha != alpha) {
            rippleAlpha = alpha;
            overlayPaint.setAlpha((int) (Math.max(0, (int) (rippleAlpha * 255)) * opacity));
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws before the children when drawBehindContent is set; in the layout editor, neither
        // draw path paints a ripple.
        if (!drawBehindContent || isInEditMode()) {
            return;
        }

        drawRipple(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (drawBehindContent || isInEditMode()) {
            return;
        }

        drawRipple(canvas);
    }

    private void drawRipple(Canvas canvas) {
        // The overlay covers the whole clip rectangle, or the circle inscribed in its width, and
        // the ripple circle is then drawn on top at the stored center and radius.
        clipBounds = canvas.getClipBounds();
        if (circular) {
            // fill circle with overlay
            canvas.drawCircle(clipBounds.centerX(), clipBounds.centerY(), clipBounds.width() / 2f, overlayPaint);
        } else {
            canvas.drawRect(clipBounds, overlayPaint);
        }
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
    }

    private boolean hasClickListener() {
        // Reflects only the most recent setOnClickListener call from either overload.
        return clickable;
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        // Keep track of click listener
        clickable = listener != null;
        // Removing the listener fades out any ripple that is still visible.
        if (!clickable) {
            fadeOutRipple();
        }

        // Continue with default behaviour
        super.setOnClickListener(listener);
    }

    public void setOnClickListener(final View.OnClickListener listener, final boolean delayClick) {
        // Keep track of click listener
        clickable = listener != null;
        if (!clickable) {
            fadeOutRipple();
        }

        // Continue with default behaviour
        super.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            public void onClick(final View view) {
                // While the grow animation is still running, the click is delivered 120 ms later;
                // otherwise it is delivered at once.
                if (delayClick && growAnimator.isStarted()) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onClick(view);
                        }
                    }, 120);
                } else {
                    listener.onClick(view);
                }
            }
        });
    }

    public void setOnHoldListener(OnHoldListener holdListener) {
        // The listener receives onHoldStart when a long press begins, onHoldEnd on every UP, and
        // onHoldCancel on CANCEL.
        this.holdListener = holdListener;
    }

    public interface OnHoldListener {
        void onHoldStart();
        void onHoldCancel();
        void onHoldEnd();
    }

}
