package com.lanvano.beatport.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps in plain Java: three box blur passes in each direction, which comes close to a
 * Gaussian blur.
 */
public class FastBlur {

    private static final int PASSES = 3;

    /**
     * Returns a blurred copy of src; src itself is left unchanged. A radius below 1 gives an
     * unblurred copy.
     */
    public static Bitmap doBlur(Bitmap src, int radius, Context context) {
        // A bitmap without a known config is copied as ARGB_8888.
        Bitmap.Config config = src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = src.copy(config, true);
        if (radius < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Two full-size arrays, one for the image and one for its transpose; each half pass writes
        // into the other.
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Three box passes come close to a Gaussian. Each pass costs width × height work whatever
        // the radius.
        for (int pass = 0; pass < PASSES; pass++) {
            // Each pass blurs the rows into the buffer transposed, so the second call blurs the
            // columns and transposes back.
            blurAndTranspose(pixels, buffer, width, height, radius);
            blurAndTranspose(buffer, pixels, height, width, radius);
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages every pixel of each row of in (width x height) with its neighbours up to radius
     * away, clamping at the edges, and writes the result transposed into out (height x width).
     */
    private static void blurAndTranspose(int[] in, int[] out, int width, int height, int radius) {
        // Example: radius 2 averages a window of 5 pixels.
        int window = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int rowStart = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            // Fills the window for x = 0. Offsets past the left edge repeat the first pixel.
            for (int i = -radius; i <= radius; i++) {
                int pixel = in[rowStart + clamp(i, width)];
                // Unsigned shift, so alpha stays in 0..255 instead of going negative.
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Each sum is at most 255 × window, so every quotient fits back into its own byte.
                out[x * height + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);

                // Slides the window one step by dropping x - radius and adding x + radius + 1,
                // both clamped to the row.
                int leaving = in[rowStart + clamp(x - radius, width)];
                int entering = in[rowStart + clamp(x + radius + 1, width)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int size) {
        return index < 0 ? 0 : (index >= size ? size - 1 : index);
    }
}
