/*
 * A ProgressBar whose constructors tint it with the app's primary green. setColor recolours both
 * the indeterminate and the progress drawable with an SRC_IN colour filter, so each drawable keeps
 * its own shape and alpha but takes the new colour.
 */
package com.lanvano.beatport.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.lanvano.beatport.R;

/**
 * A ProgressBar drawn in the app's green, or in the colour given to setColor.
 */
public class TintedProgressBar extends ProgressBar {

    public TintedProgressBar(Context context) {
        super(context);
        setColor(ContextCompat.getColor(context, R.color.beatport_primary_green));
    }

    public TintedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColor(ContextCompat.getColor(context, R.color.beatport_primary_green));
    }

    /**
     * Both drawables are tinted because the bar can be switched between indeterminate and
     * determinate mode after this call.
     */
    public void setColor(int color) {
        tint(getIndeterminateDrawable(), color);
        tint(getProgressDrawable(), color);
        invalidate();
    }

    private static void tint(Drawable drawable, int color) {
        // A bar may have only one of the two drawables. mutate() gives this bar its own drawable
        // state, so the filter does not spread to other views that share the same drawable
        // resource.
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
