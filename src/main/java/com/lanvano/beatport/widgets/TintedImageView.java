/*
 * Tints an ImageView's drawable from an optional styled attribute, read once during construction.
 * Each constructor reads the attribute, then either applies the tint with SRC_IN or clears any
 * color filter.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvano.beatport.R;

/** an ImageView that tints its drawable with a color given as an xml attribute */

public class TintedImageView extends ImageView {

    /**
     * Boxed so that null can mean no tint attribute, as distinct from any color value.
     */
    private @ColorInt
    Integer tintColor = null;

    public TintedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs, defStyle);
    }

    public TintedImageView(Context context) {
        super(context);
        applyAttributes(context, null, 0);
    }

    public TintedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0);
    }


    private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Load attributes
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.TintedImageView, defStyle, 0);

        // Index 0 of the TintedImageView styleable holds the color; if it is absent, tintColor
        // stays null.
        if (a.hasValue(0)) {
            tintColor = a.getColor(0, 0);
        }

        a.recycle();
        applyTint();
    }

    private void applyTint() {
        if (tintColor  != null) {
            // SRC_IN keeps the drawable's shape and transparency but replaces its colors with the
            // tint.
            setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
    }


}
