package com.lanvano.beatport.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvano.beatport.R;

// Onboarding 'swipe to begin' animation: three arrows fading in sequence
public class SwipeToBeginView extends FrameLayout {

    /**
     * The arrows come from onboarding_swipe; a missing id leaves a field null, which would fail in
     * setAnimationPercent.
     */
    private View arrowOne, arrowTwo, arrowThree;
    private float animationPercent;

    // constants for animation - we want an alphas range
    private static final float PEAK_WIDTH = 0.2f; // fraction of total percent to run animation
    private static final float MIN_ALPHA = 0.3f;
    private static final float MAX_PERCENT = 1;
    /**
     * MIN_ALPHA plus ALPHA_RANGE gives a peak alpha of 1.0.
     */
    private static final float ALPHA_RANGE = 0.7f;


    public SwipeToBeginView(Context context) {
        super(context);
        initView(context);
    }

    public SwipeToBeginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SwipeToBeginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.onboarding_swipe, this);

        arrowOne = findViewById(R.id.arrow1);
        arrowTwo = findViewById(R.id.arrow2);
        arrowThree = findViewById(R.id.arrow3);

        setWillNotDraw(false);

        startAnimation();
    }

    private void startAnimation() {
        // ObjectAnimator looks up the public setAnimationPercent by the property name, so renaming
        // the setter or narrowing its access stops the animation.
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "animationPercent", 0, MAX_PERCENT).setDuration(1500);
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        animation.start();
    }

    // this is our 'animateable' property
    public void setAnimationPercent(float percent) {
        this.animationPercent = percent;

        // Arrow peaks are spaced 0.111 apart, so they light up one after another during each 1500
        // ms cycle.
        float alpha1 = computeArrowAlpha(0.333f);
        float alpha2 = computeArrowAlpha(0.444f);
        float alpha3 = computeArrowAlpha(0.555f);

        arrowOne.setAlpha(alpha1);
        arrowTwo.setAlpha(alpha2);
        arrowThree.setAlpha(alpha3);
    }

    private float computeArrowAlpha(float position) {
        // Rises linearly inside PEAK_WIDTH of the position. At percent 0.4 and position 0.333, the
        // alpha is (0.2 - 0.067) / 0.2 * 0.7 + 0.3, about 0.77; outside the window it stays at
        // 0.3.
        return Math.max(0, PEAK_WIDTH - Math.abs((animationPercent) - position)) / PEAK_WIDTH * ALPHA_RANGE + MIN_ALPHA;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
