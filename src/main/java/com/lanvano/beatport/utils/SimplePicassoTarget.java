package com.lanvano.beatport.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso Target whose callbacks do nothing; override the ones needed.
 */
public abstract class SimplePicassoTarget implements Target {

    /**
     * Picasso holds targets only weakly; keep a reference to the subclass instance, or its
     * callbacks may never arrive.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
