/*
 * Draws a round floating button near the bottom-right corner and turns a press-and-drag on it into
 * one of a few directional actions. A touch-down inside the circle grows the button and starts
 * tracking. Dragging past a threshold fans out left, up-left and up icons around the button, and
 * the drag angle picks one of them. On release, the chosen direction goes to a
 * JoystickEventListener, and each hold phase goes to an OnHoldListener. Property animators drive
 * the radius, open percent, highlight radius and knob position through the public setters, and
 * onDraw paints everything from those fields.
 */
package com.lanvano.beatport.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.lanvano.beatport.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Child views are placed centred on the button, so the frame acts as an overlay whose own drawing
 * is the joystick itself.
 */
public class JoystickControl extends FrameLayout {

    private static final String logTag = JoystickControl.class.getSimpleName();
    /**
     * Factor applied to the finger's offset from the center. The computed target and
     * joystickDistance are both twice the real offset, so a 30 px drag counts as 60 px against
     * motionThreshold.
     */
    private static final float DOUBLE_FACTOR = 2;
    private static final float BUMP_FRACTION = 0.175f;

    private float radius;
    private Bitmap shadowBitmap;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private Bitmap upBitmap;
    private Bitmap downBitmap;
    private Bitmap upLeftBitmap;
    private Paint primaryPaint;
    private Paint activePaint;
    private Paint bitmapPaint;
    private Paint tintPaint;
    private Paint upLeftPaint;

    /**
     * Last touch point. After a move past touchThreshold it is replaced by the point twice as far
     * from the center, and the direction tests and inBounds check then read that point.
     */
    private float targetY = 0;
    private float targetX = 0;
    /**
     * Knob position. It is set straight to the doubled target on each move and animated back to
     * the center on release.
     */
    private float drawPosY = 0;
    private float drawPosX = 0;

    /**
     * Center of the button circle, recomputed by updateCenter from the measured size. Every hit
     * test, angle and drawing is relative to it.
     */
    private float centerX = 0;
    private float centerY = 0;
    /**
     * Minimum joystickDistance, which is already doubled, before any direction can be selected.
     */
    private int motionThreshold;
    private int touchSlop;
    private float touchDownX;
    private float touchDownY;
    /**
     * Per-axis distance from the touch-down point. Once the doubled target passes it on either
     * axis, inBounds turns false and touches stop reaching super.onTouchEvent, which drives the
     * long click.
     */
    private float isTouchThreshold;
    private int horizontalMargin;
    /**
     * Added to the normal radius in updateCenter to offset the center from the right and bottom
     * edges.
     */
    private int verticalMargin;
    private OnHoldListener holdListener;

    /**
     * End value of the pop animation on the selected action's highlight circle.
     */
    private float maxAnimationRadius;
    /**
     * The main circle animates between normalRadius at rest and holdRadius while pressed.
     */
    private float normalRadius;
    private float holdRadius;

    private AtomicBoolean animating = new AtomicBoolean(false);
    private Object lock = new Object();
    /**
     * Twice the finger's distance from the center, recomputed on each move above touchThreshold.
     */
    private float joystickDistance = 0;
    private JoystickEventListener joystickEventListener;
    private boolean longClickTriggered = false;
    /**
     * Offset from the center that a touch must reach on either axis before the icons open and an
     * angle is computed.
     */
    private int touchThreshold;
    /**
     * True from an accepted ACTION_DOWN until up, cancel or any other action. The long-click
     * listener acts only while it is set.
     */
    private boolean isHolding = false;
    /**
     * Fan-out progress of the action icons: 0 is closed and 1 is fully open. The overshoot
     * interpolator can push it briefly above 1.
     */
    private float openPercent = 0;
    /**
     * isOpening and isClosing are set while the matching animator runs and are cleared when it
     * ends or is cancelled. They stop a move from restarting the open animation mid-flight or
     * during a close.
     */
    private boolean isOpening;
    private boolean isClosing;
    private ObjectAnimator openAnimator;
    /**
     * Direction chosen by the latest move. onDraw reads it to highlight an icon, and
     * dispatchJoystickEvent reads it on release.
     */
    private Direction selectedAction = Direction.none;
    private Paint circlePaint;
    private float currentSelectedRadius;
    private float circleBumpSize;
    private ObjectAnimator selectedRadiusAnimator;
    private float selectedActionRadius;
    private float circleMaxSize;
    /**
     * Gates forwarding to super.onTouchEvent and is reset to true on up and cancel.
     */
    private boolean inBounds = true;

    /**
     * Reached through the long-press detection of View.onTouchEvent, which only sees events while
     * the touch is on the circle and inBounds. It opens the icons if the button is still held. It
     * reports the long click as handled only when no direction is selected.
     */
    private View.OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            boolean consumed = false;
            if (isHolding) {
                longClickTriggered = true;
                startOpenAnimation();
                JoystickControl.this.invalidate();
                consumed = selectedAction == Direction.none;
            }
            return consumed;
        }
    };

    public JoystickControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public JoystickControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Builds every paint and reads every dimension before loadBitmaps runs. onDraw and the touch
     * math assume all of these are set, so both constructors call it.
     */
    private void init(Context context, AttributeSet attrs) {
        // A FrameLayout skips onDraw by default, so without this call the button would not be
        // painted.
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        primaryPaint = new Paint();
        primaryPaint.setColor(getResources().getColor(R.color.beatport_primary_green));
        primaryPaint.setAntiAlias(true);
        tintPaint = new Paint();
        // A LightingColorFilter with add 0 multiplies each bitmap channel by the green color, so
        // white icon pixels come out green and black pixels stay black.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(getResources().getColor(R.color.beatport_primary_green), 0);
        tintPaint.setColorFilter(lightingColorFilter);
        tintPaint.setAlpha(255);
        tintPaint.setFilterBitmap(true);
        tintPaint.setAntiAlias(true);
        upLeftPaint = new Paint();
        LightingColorFilter lightingColorFilter2 = new LightingColorFilter(getResources().getColor(R.color.beatport_primary_green), 0);
        upLeftPaint.setColorFilter(lightingColorFilter2);
        upLeftPaint.setAlpha(255);
        upLeftPaint.setFilterBitmap(true);
        upLeftPaint.setAntiAlias(true);
        activePaint = new Paint();
        activePaint.setColor(getResources().getColor(R.color.beatport_primary_green));
        activePaint.setAntiAlias(true);
        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(R.color.beatport_primary_green));
        circlePaint.setAntiAlias(true);
        selectedActionRadius = getResources().getDimensionPixelOffset(R.dimen.floating_actionbar_selected_action_radius);
        normalRadius = getResources().getDimensionPixelOffset(R.dimen.floating_actionbar_radius);
        holdRadius = getResources().getDimensionPixelOffset(R.dimen.floating_actionbar_radius_hold);
        radius = normalRadius;
        touchThreshold = getResources().getDimensionPixelOffset(R.dimen.joystick_touch_threshold);
        motionThreshold = getResources().getDimensionPixelOffset(R.dimen.joystick_motion_threshold);
        isTouchThreshold = getResources().getDimensionPixelOffset(R.dimen.joystick_is_touch_threshold);
        circleBumpSize = getResources().getDimensionPixelSize(R.dimen.joystick_circle_radius_bump_size);
        circleMaxSize = getResources().getDimensionPixelOffset(R.dimen.joystick_circle_max_size);
        shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fab_dropshadow4);
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        maxAnimationRadius = getResources().getDimensionPixelOffset(R.dimen.joystick_action_max_animation_radius);
        // Registered on this view itself, so a long press detected by the forwarded
        // super.onTouchEvent calls lands in longClickListener.
        setOnLongClickListener(longClickListener);
        loadBitmaps(context, attrs);
    }

    public Bitmap getUpBitmap() {
        return upBitmap;
    }

    /**
     * Decodes the resource at once. The new icon appears on the next redraw.
     */
    public void setUpDrawable(int upId) {
        this.upBitmap = BitmapFactory.decodeResource(getResources(), upId);
    }

    public Bitmap getDownBitmap() {
        return downBitmap;
    }

    public void setDownDrawable(int downId) {
        this.downBitmap = BitmapFactory.decodeResource(getResources(), downId);
    }

    public Bitmap getUpLeftBitmap() {
        return upLeftBitmap;
    }

    public void setUpLeftBitmap(int upLeftId) {
        this.upLeftBitmap = BitmapFactory.decodeResource(getResources(), upLeftId);
    }

    /**
     * Starts from built-in player icons, replaces each one that the layout's JoystickControl
     * attributes supply, then decodes all five bitmaps and reads both margins.
     */
    private void loadBitmaps(Context context, AttributeSet attrs) {

        int leftId = R.drawable.ic_player_prev;
        int rightId = R.drawable.ic_player_next;
        int upId = R.drawable.ic_player_next;
        int upLeftId = R.drawable.ic_miniplayer_pause;
        int downId = R.drawable.ic_miniplayer_play;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.JoystickControl,
                0, 0);

        try {
            // The indexes are read by position in the R.styleable.JoystickControl array. Each
            // icon has its own index.
            leftId = a.getResourceId(0, leftId);
            rightId = a.getResourceId(1, rightId);
            upId = a.getResourceId(2, upId);
            upLeftId = a.getResourceId(4, upLeftId);
            downId = a.getResourceId(3, downId);

            rightBitmap = BitmapFactory.decodeResource(getResources(), rightId);
            downBitmap = BitmapFactory.decodeResource(getResources(), downId);
            leftBitmap = BitmapFactory.decodeResource(getResources(), leftId);
            upBitmap = BitmapFactory.decodeResource(getResources(), upId);
            upLeftBitmap = BitmapFactory.decodeResource(getResources(), upLeftId);
            // Attributes 5 and 6 are margins that fall back to the default page margin when they
            // are absent.
            horizontalMargin = a.getDimensionPixelOffset(5, getResources().getDimensionPixelOffset(R.dimen.default_page_margin));
            verticalMargin = a.getDimensionPixelOffset(6, getResources().getDimensionPixelOffset(R.dimen.default_page_margin));
        } finally {
            // Recycled in finally so the TypedArray is returned even if a decode throws.
            a.recycle();
        }
    }

    /**
     * Re-centers after layout because the center depends on the measured size. It resets the knob
     * and targets to the new center and puts each child's middle on it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateCenter();
        targetY = centerY;
        targetX = centerX;
        drawPosX = targetX;
        drawPosY = targetY;

        for (int i = 0; i < getChildCount(); i++) {
            View content = getChildAt(i);
            content.setX(centerX - content.getMeasuredWidth() / 2);
            content.setY(centerY - content.getMeasuredHeight() / 2);
        }
    }

    /**
     * Recomputes the center as soon as the size is known, so touches that arrive before the next
     * layout already use it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateCenter();
        targetY = centerY;
        targetX = centerX;
        drawPosX = targetX;
        drawPosY = targetY;
    }

    /**
     * Moves the target back at once and animates the knob to the center over 200 ms with
     * overshoot. The animators find setDrawPosX and setDrawPosY by property name.
     */
    private void animateReturnToCenter() {
        animating.set(true);
        updateCenter();
        targetY = centerY;
        targetX = centerX;
        ObjectAnimator translateX = ObjectAnimator.ofFloat(JoystickControl.this, "drawPosX", drawPosX, centerX).setDuration(200);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(JoystickControl.this, "drawPosY", drawPosY, centerY).setDuration(200);
        translateX.setInterpolator(new OvershootInterpolator());
        translateY.setInterpolator(new OvershootInterpolator());
        translateX.start();
        translateY.start();
    }

    /**
     * Places the center one margin plus the normal radius in from the right and bottom edges. For
     * example, width 1080, margin 32 and radius 56 give centerX 992.
     */
    private void updateCenter() {
        centerX = getMeasuredWidth() - verticalMargin - getResources().getDimensionPixelOffset(R.dimen.floating_actionbar_radius);
        centerY = getMeasuredHeight() - verticalMargin - getResources().getDimensionPixelOffset(R.dimen.floating_actionbar_radius);
    }

    /**
     * Runs in two stages. The switch updates state for each action and returns early for up,
     * cancel, other actions and refused downs. Only down and move fall through to the direction
     * math, and the method then reports the event as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Forwarding only while the finger is on the circle and inBounds lets the base View detect
        // a long press without seeing drags that have left the button.
        if (isTouchInside(event) && inBounds) {
            super.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                targetX = event.getX();
                targetY = event.getY();
                break;
            case MotionEvent.ACTION_DOWN:
                longClickTriggered = false;
                // Returning false refuses the gesture, so no further events from it arrive here.
                if (!isTouchInside(event)) {
                    return false;
                }
                isHolding = true;
                if (holdListener != null) holdListener.onHoldStart();
                // Hit testing uses the live radius, so the touch area grows as the button does.
                animateRadius(holdRadius);
                touchDownX = event.getX();
                touchDownY = event.getY();
                targetX = event.getX();
                targetY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
                isHolding = false;
                animateReturnToCenter();
                inBounds = true;
                if (holdListener != null) holdListener.onHoldCancel();
                animateRadius(normalRadius);
                startCloseAnimation();
                longClickTriggered = false;
                return true;
            // The direction is dispatched using the selectedAction left by the last move, since
            // nothing resets it first. The second startCloseAnimation call does nothing because
            // isClosing is still set.
            case MotionEvent.ACTION_UP:
                isHolding = false;
                animateReturnToCenter();
                inBounds = true;
                if (holdListener != null) holdListener.onHoldEnd();
                startCloseAnimation();
                dispatchJoystickEvent();
                animateRadius(normalRadius);
                startCloseAnimation();
                longClickTriggered = false;
                return true;
            // Any other action, such as a second pointer, ends the hold and closes the icons. It
            // neither dispatches a direction nor notifies the hold listener.
            default:
                isHolding = false;
                longClickTriggered = false;
                startCloseAnimation();
                return true;
        }

        // The int cast truncates, so an offset of 23.9 px counts as 23 against touchThreshold.
        int diffX = (int) Math.abs(targetX - centerX);
        int diffY = (int) Math.abs(targetY - centerY);

        float targetPosX = centerX;
        float targetPosY = centerY;
        float newDrawPosX = drawPosX;
        float newDrawPosY = drawPosY;

        // Either axis reaching touchThreshold on its own is enough; the diagonal distance is not
        // used for this test.
        if (diffX >= touchThreshold || diffY >= touchThreshold) {
            startOpenAnimation();

            // For example, an offset of (-30, -40) gives a distance of 50, so joystickDistance is
            // 100.
            joystickDistance = (float) (Math.sqrt((targetX - centerX) * (targetX - centerX) + (targetY - centerY) * (targetY - centerY)) * DOUBLE_FACTOR);

            // yComp holds the horizontal offset and xComp the vertical one, so theta is
            // atan(dy/dx), which lies between -90 and 90 degrees. A zero horizontal offset divides
            // to an infinity, which gives exactly ±90 degrees.
            float yComp = this.targetX - centerX;
            float xComp = this.targetY - centerY;
            float theta = (float) Math.atan(xComp / yComp);

            float dy = (float) (Math.cos(theta) * joystickDistance);
            float dx = (float) (Math.sin(theta) * joystickDistance);

            // atan loses which half of the plane the point is in, so for touches left of center
            // both components are negated. Offset (-30, -40) gives theta 0.927 with cos 0.6 and
            // sin 0.8, which lands at (-60, -80) from the center, twice the offset.
            if (yComp < 0) {
                targetPosX = centerX + (-dy);
                targetPosY = centerY - dx;
            } else {
                targetPosX = centerX + dy;
                targetPosY = centerY + dx;
            }

            xComp *= DOUBLE_FACTOR;
            yComp *= DOUBLE_FACTOR;

            // targetX and targetY now hold the same doubled point that targetPosX and targetPosY
            // describe.
            targetX = centerX + yComp;
            targetY = centerY + xComp;

            float zero = 0;
            float quarter = (float) (Math.PI / 4);
            float half = (float) (Math.PI / 2);

            // snap the angle to the nearest of 0, 45 and 90 degrees
            float zeroDiff = Math.abs(zero - theta);
            float quarterDiff = Math.abs(quarter - theta);
            float halfDiff = Math.abs(half - theta);

            // In the upper-left quadrant both offsets are negative, so theta runs from 0 to 90
            // degrees. Offset (-30, -10) gives theta 0.32 rad and differences 0.32, 0.46 and 1.25,
            // so zero wins and left is chosen; offset (-20, -20) gives exactly π/4 and selects
            // up-left.
            float minDiff = Math.min(Math.min(zeroDiff, quarterDiff), halfDiff);

            Direction previousAction = selectedAction;

            // Below and right of center selects nothing, and anything at or right of center
            // selects up. Left of center at or below it selects left, and only the upper-left
            // quadrant uses the snapped angle.
            if (joystickDistance > motionThreshold) {
                if (targetX > centerX && targetY > centerY) {
                    selectedAction = Direction.none;
                } else if (targetX >= centerX) {
                    selectedAction = Direction.up;
                } else if (targetY >= centerY) {
                    selectedAction = Direction.left;
                } else {
                    if (minDiff == zeroDiff) {
                        selectedAction = Direction.left;
                    } else if (minDiff == quarterDiff) {
                        selectedAction = Direction.up_left;
                    } else if (minDiff == halfDiff) {
                        selectedAction = Direction.up;
                    }
                }
            } else {
                selectedAction = Direction.none;
            }

            // Restarts the highlight pop only when a new non-none direction is picked, first
            // cancelling any pop still running, so holding steady on one direction does not replay
            // it.
            if (selectedAction != Direction.none && selectedAction != previousAction) {
                if (selectedRadiusAnimator != null) {
                    selectedRadiusAnimator.cancel();
                }
                selectedRadiusAnimator = ObjectAnimator.ofFloat(this, "currentSelectedActionRadius", selectedActionRadius, maxAnimationRadius).setDuration(150);
                selectedRadiusAnimator.setInterpolator(new OvershootInterpolator());
                selectedRadiusAnimator.start();
            }

            // Compares the doubled target with the raw touch-down point. Once outside this box,
            // touches no longer reach the base View until up or cancel.
            if (targetY >= touchDownY + isTouchThreshold ||
                    targetY <= touchDownY - isTouchThreshold ||
                    targetX >= touchDownX + isTouchThreshold ||
                    targetX <= touchDownX - isTouchThreshold) {
                inBounds = false;
            }
        } else {
            // Below touchThreshold the knob target stays at the center and nothing is selected.
            selectedAction = Direction.none;
        }

        // Moves the knob straight to the doubled target, or to the center, without animation.
        updateDrawPosition(newDrawPosX, targetPosX, newDrawPosY, targetPosY);

        return true;
    }

    private void updateDrawPosition(float newDrawPosX, float targetPosX, float newDrawPosY, float targetPosY) {
        drawPosX = targetPosX;
        drawPosY = targetPosY;
        invalidate();
    }

    /**
     * Called only on ACTION_UP. It maps the direction left by the last move to one listener
     * callback, with none going to onNoActionEvent, and does nothing when no listener is set.
     */
    private void dispatchJoystickEvent() {
        if (joystickEventListener != null) {
            switch (selectedAction) {
                case up:
                    joystickEventListener.onUpEvent();
                    break;
                case down:
                    joystickEventListener.onDownEvent();
                    break;
                case left:
                    joystickEventListener.onLeftEvent();
                    break;
                case right:
                    joystickEventListener.onRightEvent();
                    break;
                case up_left:
                    joystickEventListener.onUpLeftEvent();
                    break;
                case none:
                default:
                    joystickEventListener.onNoActionEvent();
            }
        }
    }

    /**
     * Animates from the current radius through setRadius over 100 ms, so a release during the grow
     * starts shrinking from wherever the grow had reached.
     */
    private void animateRadius(float radiusTarget) {
        final Long animationDuration = 100l;
        ObjectAnimator.ofFloat(this, "radius", radius, radiusTarget).setDuration(animationDuration).start();
    }

    /**
     * Runs only when neither animation is active and goes from the current percent to 1 over 300
     * ms. Once it has ended, a later call animates from about 1 to 1, which changes nothing
     * visible.
     */
    private void startOpenAnimation() {
        if (!isOpening && !isClosing) {
            isOpening = true;
            openAnimator = ObjectAnimator.ofFloat(this, "openAnimationPercent", openPercent, 1f).setDuration(300);
            openAnimator.setInterpolator(new OvershootInterpolator());
            openAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isOpening = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isOpening = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            openAnimator.start();
        }
    }

    /**
     * Cancels the open animator first, and its cancel listener clears isOpening. It then animates
     * to 0 over 175 ms. This animator lives only in a local variable, so the openAnimator field
     * still refers to the open one, and isClosing blocks reopening until the close ends.
     */
    private void startCloseAnimation() {
        if (!isClosing) {
            if (openAnimator != null) {
                openAnimator.cancel();
            }
            isClosing = true;
            ObjectAnimator openAnimator = ObjectAnimator.ofFloat(this, "openAnimationPercent", openPercent, 0f).setDuration(175);
            openAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isClosing = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isClosing = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            openAnimator.start();
        }
    }

    private boolean isTouchInside(MotionEvent event) {
        return isInsideRadius(event.getX(), event.getY());
    }

    /**
     * Tests against the current, possibly animating, radius, and a point exactly on the edge
     * counts as inside.
     */
    private boolean isInsideRadius(float x, float y) {
        return distanceFromCenter(x, y) <= radius;
    }

    private float distanceFromCenter(float x, float y) {
        float diffX = x - centerX;
        float diffY = y - centerY;
        float distance = (float) Math.sqrt(diffX * diffX + diffY * diffY);
        return distance;
    }

    /**
     * Paints back to front: the dimmed radial backdrop, the three action icons, the highlight, and
     * finally the button's shadow and circle so the button stays on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint backgroundPaint = primaryPaint;
        if (selectedAction != Direction.none) {
            backgroundPaint = activePaint;
        }

        // The shadow is scaled by radius/holdRadius, so it appears at bitmap size while held and
        // smaller at rest. For example, radius 28 with holdRadius 35 gives a scale of 0.8.
        float fraction = (radius - 0) / holdRadius;
        float scaleX = (float) fraction;
        float scaleY = (float) fraction;
        Matrix matrix = new Matrix();
        // Moves the bitmap's middle to the origin, scales around it, then moves it to the center.
        matrix.postTranslate(-shadowBitmap.getWidth() / 2.0f, -shadowBitmap.getHeight() / 2.0f);
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(centerX, centerY);

        // Distance of each action icon from the center, growing with openPercent.
        float bump = circleMaxSize * openPercent;

        boolean isOpen = openPercent != 0;
        if (isOpen) {
            Paint radialPaint = new Paint();
            // Alpha follows the square of the progress and is capped at 150. For example,
            // openPercent 0.5 gives alpha 37 after truncation and a backdrop radius equal to
            // circleMaxSize.
            float percent = Math.min(openPercent * openPercent, 1);
            float radialRadius = (circleMaxSize * 2) * openPercent;
            radialPaint.setColor(Color.argb((int) (150f * percent), 0, 0, 0));
            radialPaint.setShader(new RadialGradient(
                    centerX,
                    centerY,
                    radialRadius,
                    new int[]{radialPaint.getColor(), getResources().getColor(android.R.color.transparent)},
                    new float[]{0, 1},
                    Shader.TileMode.CLAMP));
            canvas.drawCircle(centerX, centerY, radialRadius, radialPaint);
        }
        if (isOpen) {
            // Using bump × sin 45° on both axes keeps the diagonal icon at distance bump from the
            // center; for example, bump 100 gives about 70.7 px each way.
            float upLeftBump = (float) (bump * Math.sin(Math.PI / 4));
            drawAction(canvas, centerX - bump, centerY, leftBitmap, tintPaint, selectedAction == Direction.left);
            drawAction(canvas, centerX - upLeftBump, centerY - upLeftBump, upLeftBitmap, upLeftPaint, selectedAction == Direction.up_left);
            drawAction(canvas, centerX, centerY - bump, upBitmap, tintPaint, selectedAction == Direction.up);
            // The selected icon is drawn again on top: a filled circle of the animated radius,
            // then the bitmap with no paint, so it keeps its own colors instead of the green tint.
            Bitmap selectBitmap = null;
            float selectX = centerX;
            float selectY = centerY;
            if (selectedAction == Direction.left) {
                selectBitmap = leftBitmap;
                selectX = centerX - bump;
                selectY = centerY;
            } else if (selectedAction == Direction.right) {
                selectBitmap = rightBitmap;
                selectX = centerX + bump;
                selectY = centerY;
            } else if (selectedAction == Direction.up) {
                selectBitmap = upBitmap;
                selectX = centerX;
                selectY = centerY - bump;
            } else if (selectedAction == Direction.down) {
                selectBitmap = downBitmap;
                selectX = centerX;
                selectY = centerY + bump;
            } else if (selectedAction == Direction.up_left) {
                selectBitmap = upLeftBitmap;
                selectX = centerX - upLeftBump;
                selectY = centerY - upLeftBump;
            }

            if (selectBitmap != null) {
                canvas.drawCircle(selectX, selectY, currentSelectedRadius, circlePaint);
                canvas.drawBitmap(selectBitmap, selectX - (selectBitmap.getWidth() / 2), selectY - (selectBitmap.getHeight() / 2), null);
            }
        }
        canvas.drawBitmap(shadowBitmap, matrix, bitmapPaint);
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
    }

    /**
     * Draws one action as a shadow sized to its radius, a white circle of selectedActionRadius,
     * and the tinted icon centred on the given point. Here centerX, centerY, tintPaint and the
     * local circlePaint hide the fields with the same names.
     */
    private void drawAction(Canvas canvas, float centerX, float centerY, Bitmap actionBitmap, Paint tintPaint, boolean isSelected) {
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.argb(255, 255, 255, 255));
        float actionRadius;
        if (isSelected) {
            actionRadius = currentSelectedRadius;
        } else {
            actionRadius = selectedActionRadius;
        }
        // The radius terms cancel to actionRadius / holdRadius. A selected icon's shadow follows
        // currentSelectedRadius while its white circle keeps selectedActionRadius.
        float scaleX = (radius / holdRadius);
        float scaleY = radius / holdRadius;
        scaleX *= (actionRadius / radius);
        scaleY *= (actionRadius / radius);
        Matrix shadowMatrix = new Matrix();
        shadowMatrix.postScale(scaleX, scaleY);
        // Scales first, then shifts by half the scaled size so the shadow's middle lands on the
        // given point.
        shadowMatrix.postTranslate(centerX - (scaleX * shadowBitmap.getWidth()) / 2.0f, centerY - (scaleY * shadowBitmap.getHeight()) / 2.0f);
        canvas.drawBitmap(shadowBitmap, shadowMatrix, bitmapPaint);

        canvas.drawCircle(centerX, centerY, selectedActionRadius, circlePaint);
        canvas.drawBitmap(actionBitmap, centerX - (actionBitmap.getWidth() / 2), centerY - (actionBitmap.getHeight() / 2), tintPaint);
    }

    /**
     * ObjectAnimator calls these setters through their property names: drawPosX, drawPosY, radius,
     * openAnimationPercent and currentSelectedActionRadius. Renaming one stops the matching
     * animation. Each setter redraws only when the value changes.
     */
    public void setDrawPosX(float newDrawPosX) {
        if (drawPosX != newDrawPosX) {
            drawPosX = newDrawPosX;
            invalidate();
        }
    }

    public void setDrawPosY(float newDrawPosY) {
        if (drawPosY != newDrawPosY) {
            drawPosY = newDrawPosY;
            invalidate();
        }
    }

    public void setRadius(float newRadius) {
        if (radius != newRadius) {
            radius = newRadius;
            invalidate();
        }
    }

    public void setOpenAnimationPercent(float newPercent) {
        if (openPercent != newPercent) {
            openPercent = newPercent;
            invalidate();
        }
    }

    public void setCurrentSelectedActionRadius(float newRadius) {
        if (currentSelectedRadius != newRadius) {
            currentSelectedRadius = newRadius;
            invalidate();
        }
    }


    /**
     * The argument order is value, max, min; clamp(5, 3, 0) returns 3 and clamp(-1, 3, 0) returns
     * 0.
     */
    public static float clamp(float value, float max, float min) {
        return Math.min(Math.max(value, min), max);
    }


    /**
     * Replaces any previous listener; with null set, releases report nothing.
     */
    public void setJoystickEventListener(JoystickEventListener joystickEventListener) {
        this.joystickEventListener = joystickEventListener;
    }

    public void setOnHoldListener(OnHoldListener onHoldListener) {
        this.holdListener = onHoldListener;
    }

    /**
     * Direction chosen by a drag, where none means a release without an action.
     */
    enum Direction {
        left, right, up, down, up_left, none
    }

    /**
     * onHoldStart follows an accepted touch-down, onHoldEnd a release and onHoldCancel a cancelled
     * gesture.
     */
    public interface OnHoldListener {
        public void onHoldStart();

        public void onHoldEnd();

        public void onHoldCancel();
    }

    /**
     * dispatchJoystickEvent calls exactly one of these on each release, chosen by the selected
     * direction.
     */
    public interface JoystickEventListener {
        public void onLeftEvent();

        public void onRightEvent();

        public void onUpEvent();

        public void onDownEvent();

        public void onNoActionEvent();

        public void onUpLeftEvent();
    }

}
