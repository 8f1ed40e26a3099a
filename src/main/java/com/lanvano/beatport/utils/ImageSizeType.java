/*
 * Describes how an image should be sized when it is loaded. Each static factory pairs one
 * ResizeMode with a width and height, and the private constructor makes the factories the only way
 * to build one. ImageUtils switches on getType to pick the Picasso resize call.
 */
package com.lanvano.beatport.utils;

import android.support.annotation.DimenRes;

public class ImageSizeType {
    enum ResizeMode {
        Fit,
        ExactDimen,
        ExactSize,
        OriginalSize
    }

    private ResizeMode type;
    private int width;
    private int height;

    public static ImageSizeType fit() {
        // Fit and OriginalSize carry zero for width and height, and ImageUtils reads neither for
        // these modes.
        return new ImageSizeType(ResizeMode.Fit, 0, 0);
    }

    /**
     * Width and height here are dimension resource ids, not pixels, and are resolved as resources
     * when the request is built.
     */
    public static ImageSizeType resizeDimen(@DimenRes int width, @DimenRes int height) {
        return new ImageSizeType(ResizeMode.ExactDimen, width, height);
    }


    /**
     * Resize the image to the given dimensions in pixels.
     */
    public static ImageSizeType resize(int width, int height) {
        return new ImageSizeType(ResizeMode.ExactSize, width, height);
    }

    public static ImageSizeType original() {
        return new ImageSizeType(ResizeMode.OriginalSize, 0, 0);
    }

    public ResizeMode getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private ImageSizeType(ResizeMode type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }
}
