// Stand-in for material-menu's com.balysv.materialmenu.MaterialMenuDrawable (library not served by
// any registry): a line icon that morphs between a back arrow and a close cross.
package com.balysv.materialmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

/**
 * The icon is three lines on a 24 x 24 grid centred in the bounds; a state change moves each
 * line's ends from one shape to the other. While a pressed-state animation runs, a circle behind
 * the icon fades out.
 */
public class MaterialMenuDrawable extends Drawable {

    /**
     * The library also has BURGER and CHECK states; this stub has only ARROW and X.
     */
    public enum IconState {
        ARROW, X
    }

    private static final float GRID = 24f;
    private static final int ANIMATION_DURATION_MS = 300;
    private static final int PRESSED_CIRCLE_ALPHA = 60;

    /** Per state, each line as {startX, startY, endX, endY} on the grid. */
    private static final float[][] ARROW_LINES = {
            { 5f, 12f, 12f, 5f },
            { 5f, 12f, 12f, 19f },
            { 5f, 12f, 19f, 12f },
    };
    private static final float[][] X_LINES = {
            { 6f, 6f, 18f, 18f },
            { 6f, 18f, 18f, 6f },
            { 12f, 12f, 12f, 12f },
    };

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mStrokeWidth;

    private IconState mFromState = IconState.ARROW;
    private IconState mIconState = IconState.ARROW;
    /** 0 shows mFromState, 1 shows mIconState. */
    private float mProgress = 1f;
    private float mPressedFraction;
    private ValueAnimator mAnimator;

    public MaterialMenuDrawable(Context context, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        mStrokeWidth = 2f * density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setColor(color);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(color);
    }

    /**
     * Morphs from the icon now shown to state; withPressedCircle also shows the pressed circle.
     */
    public void animateIconState(IconState state, final boolean withPressedCircle) {
        cancelAnimation();
        mFromState = mIconState;
        mIconState = state;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(ANIMATION_DURATION_MS);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                mPressedFraction = withPressedCircle ? 1f - mProgress : 0f;
                invalidateSelf();
            }
        });
        mProgress = 0f;
        mPressedFraction = withPressedCircle ? 1f : 0f;
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private static float[][] linesFor(IconState state) {
        return state == IconState.X ? X_LINES : ARROW_LINES;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float side = Math.min(bounds.width(), bounds.height());
        if (side <= 0) {
            return;
        }
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();

        if (mPressedFraction > 0f) {
            mCirclePaint.setAlpha((int) (PRESSED_CIRCLE_ALPHA * mPressedFraction));
            canvas.drawCircle(cx, cy, side / 2f, mCirclePaint);
        }

        // The grid fills the central half of the bounds.
        float unit = side / 2f / GRID;
        float left = cx - GRID * unit / 2f;
        float top = cy - GRID * unit / 2f;
        mLinePaint.setStrokeWidth(mStrokeWidth);

        float[][] from = linesFor(mFromState);
        float[][] to = linesFor(mIconState);
        for (int i = 0; i < to.length; i++) {
            float startX = lerp(from[i][0], to[i][0]);
            float startY = lerp(from[i][1], to[i][1]);
            float endX = lerp(from[i][2], to[i][2]);
            float endY = lerp(from[i][3], to[i][3]);
            if (startX == endX && startY == endY) {
                continue;
            }
            canvas.drawLine(left + startX * unit, top + startY * unit, left + endX * unit, top + endY * unit, mLinePaint);
        }
    }

    private float lerp(float from, float to) {
        return from + (to - from) * mProgress;
    }

    @Override
    public void setAlpha(int alpha) {
        mLinePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mLinePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
