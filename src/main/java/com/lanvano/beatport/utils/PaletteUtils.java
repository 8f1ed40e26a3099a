package com.lanvano.beatport.utils;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Generates palettes asynchronously, caching them by bitmap generation id.
 */
public class PaletteUtils {
    private final static String tag = PaletteUtils.class.getSimpleName();
    /**
     * The whole cache is cleared rather than evicting single entries.
     */
    private final static int maxCacheSize = 1000; // the cache is flushed once it grows past this many entries
    private final static int maxColors = 64; // maximum number of colors in a generated palette
    private static ConcurrentHashMap<Integer, Palette> cache = new ConcurrentHashMap<>();

    public static void generateAsyncCached(Bitmap bitmap, final Palette.PaletteAsyncListener listener) {
        final int generationId = bitmap.getGenerationId();

        // cache invalidation if necessary
        if(cache.size() > maxCacheSize) {
            cache.clear();
        }

        // The generation id changes when the bitmap is modified, but different bitmaps can share
        // an id, so a hit may give another bitmap's palette.
        if(cache.containsKey(generationId)) {
            listener.onGenerated(cache.get(generationId));
        } else {
            Palette.generateAsync(bitmap, maxColors, new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    cache.put(generationId, palette);
                    listener.onGenerated(palette);
                }
            });
        }

    }
}
