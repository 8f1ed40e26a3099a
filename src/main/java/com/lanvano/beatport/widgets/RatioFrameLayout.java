/*
 * FrameLayout that sets its height from its measured width: height = width / widthToHeightRatio +
 * additionalHeight. Both values come from XML or from the setters. It also passes every
 * translation change to an optional listener, so another component can follow this view as it
 * moves.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvano.beatport.R;

/**
 * RatioFrameLayout is a FrameLayout whose height is derived from its width
 * and a width-to-height ratio, plus an optional additional height
 */
public class RatioFrameLayout extends FrameLayout {

    /**
     * Receives the value just applied by setTranslationX or setTranslationY.
     */
    interface TranslationListener {
        void onTranslationXChanged(float translationX);
        void onTranslationYChanged(float translationY);
    }

    private static final float DEFAULT_RATIO = 1f;
    private static final String TAG = RatioFrameLayout.class.getSimpleName();

    /**
     * Width / Height ratio
     */
    private float widthToHeightRatio;

    /**
     * For items with dynamic height
     */
    private int additionalHeight;

    /**
     * Optional; when null, translation changes are not reported.
     */
    private TranslationListener translationListener;

    public float getWidthToHeightRatio() {
        return widthToHeightRatio;
    }

    public void setWidthToHeightRatio(float widthToHeightRatio) {
        this.widthToHeightRatio = widthToHeightRatio;
        // invalidate requests a redraw; the new ratio takes effect on the next measure pass.
        invalidate();
    }

    public int getAdditionalHeight(){
        return additionalHeight;
    }

    public void setAdditionalHeight(int height){
        additionalHeight = height;
        invalidate();
    }

    public RatioFrameLayout(Context context) {
        super(context);
        // The code-only constructor uses ratio 1 and no extra height, since the int field defaults
        // to 0.
        widthToHeightRatio = DEFAULT_RATIO;
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs){
        TypedArray styledAttrs = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout, 0, 0);
        try {
            // Index 0 is the ratio (default 1, square) and index 1 the extra height as a pixel
            // size (default 0).
            widthToHeightRatio = styledAttrs.getFloat(0, DEFAULT_RATIO);
            additionalHeight = styledAttrs.getDimensionPixelSize(1, 0);
        } finally {
            styledAttrs.recycle();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Set height to satisfy widthToHeight ratio and width
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Width comes from the spec size whatever its mode. For example, width 300 px, ratio 1.5
        // and additionalHeight 20 give (int)(300 / 1.5) + 20 = 220. A ratio of 0 divides to
        // infinity, which the int cast turns into Integer.MAX_VALUE.
        int height = (int) ((float) width / widthToHeightRatio) + additionalHeight;
        // Both dimensions are passed as EXACTLY, so children are measured against the forced size
        // instead of the parent's original height constraint.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Override
    public void setTranslationX(float translationX) {
        // The listener is called after super, so a listener that reads getTranslationX sees the
        // new value.
        super.setTranslationX(translationX);
        if (translationListener != null){
            translationListener.onTranslationXChanged(translationX);
        }
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        if (translationListener != null){
            translationListener.onTranslationYChanged(translationY);
        }
    }

    public TranslationListener getTranslationListener() {
        return translationListener;
    }

    public void setTranslationListener(TranslationListener translationListener) {
        this.translationListener = translationListener;
    }
}
