package com.lanvano.beatport.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A tinted progress bar lower than its drawable: the drawable keeps its own height, centred
 * vertically, and whatever lies outside the view is cut off instead of the bar being squeezed.
 */
public class CroppedTintedProgressBar extends TintedProgressBar {

    public CroppedTintedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawables are sized to the area inside the padding.
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        crop(getIndeterminateDrawable(), width, height);
        crop(getProgressDrawable(), width, height);
    }

    private static void crop(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return;
        }
        int drawableHeight = drawable.getIntrinsicHeight();
        // A drawable no taller than the view keeps the bounds the superclass gave it.
        if (drawableHeight > height) {
            // Negative when the drawable is taller. For example, a view 4 px high and a drawable
            // 10 px high give top = -3 and bounds from -3 to 7.
            int top = (height - drawableHeight) / 2;
            drawable.setBounds(0, top, width, top + drawableHeight);
        }
    }
}
