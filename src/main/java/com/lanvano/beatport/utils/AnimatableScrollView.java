/*
 * A ScrollView whose translation can be set as a fraction of its own width or height. Each setter
 * stores the fraction. If the view has no size yet (0), the setter defers the work to a pre-draw
 * callback that re-applies the stored value. The getters return the stored fraction, not the
 * current translation.
 */
package com.lanvano.beatport.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class AnimatableScrollView extends ScrollView {

    private float yFraction = 0f;
    private float xFraction = 0f;
    /**
     * One listener field serves both axes; once set it stays non-null, so only the first zero-size
     * call registers a callback.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public AnimatableScrollView(Context context) {
        super(context);
    }

    public AnimatableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setYFraction(float fraction){
        this.yFraction = fraction;

        if (getHeight() == 0) {
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener(){
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        // Re-applies the stored field rather than the original argument, so the
                        // latest fraction set before the first draw wins.
                        setYFraction(yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // For example, height 800 and fraction -0.5 give translationY -400; fraction 1 moves
            // the view down by its full height.
            setTranslationY(getHeight() * fraction);
        }
    }

    public void setXFraction(float fraction){
        this.xFraction = fraction;
        if (getWidth() == 0) {
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener(){
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        setXFraction(xFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            setTranslationX(getWidth() * fraction);
        }
    }

    public float getYFraction(){
        return this.yFraction;
    }

    public float getXFraction(){
        return this.xFraction;
    }
}
