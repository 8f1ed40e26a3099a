// Stand-in for markushi android-ui's at.markushi.ui.ActionView (library not served by any
// registry): a clickable view that draws an Action and morphs from one Action to the next;
// usable from XML layouts.
package at.markushi.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import at.markushi.ui.action.Action;
import at.markushi.ui.action.BackAction;

/**
 * Shows a back arrow until another action is set. The lines are white, 2dp wide, drawn in the
 * central half of the view.
 */
public class ActionView extends View {

    private static final int ANIMATION_DURATION_MS = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Action mFromAction;
    private Action mAction;
    /** 0 shows mFromAction, 1 shows mAction. */
    private float mProgress = 1f;
    private ValueAnimator mAnimator;

    public ActionView(Context context) {
        this(context, null);
    }

    public ActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        mAction = new BackAction();
        mFromAction = mAction;
        setClickable(true);
    }

    /**
     * Shows action, morphing to it from the one shown now when animate is true.
     */
    public void setAction(Action action, boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mFromAction = animate ? mAction : action;
        mAction = action;
        mProgress = animate ? 0f : 1f;
        if (animate) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(ANIMATION_DURATION_MS);
            mAnimator.setInterpolator(new DecelerateInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(width, height) / 2f;
        if (side <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - side) / 2f;
        float top = getPaddingTop() + (height - side) / 2f;
        for (int i = 0; i < Action.LINE_COUNT; i++) {
            float[] from = mFromAction.getLine(i);
            float[] to = mAction.getLine(i);
            float startX = lerp(from[0], to[0]);
            float startY = lerp(from[1], to[1]);
            float endX = lerp(from[2], to[2]);
            float endY = lerp(from[3], to[3]);
            if (startX == endX && startY == endY) {
                continue;
            }
            canvas.drawLine(left + startX * side, top + startY * side, left + endX * side, top + endY * side, mPaint);
        }
    }

    private float lerp(float from, float to) {
        return from + (to - from) * mProgress;
    }
}
