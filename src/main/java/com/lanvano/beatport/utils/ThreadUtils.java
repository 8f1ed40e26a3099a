package com.lanvano.beatport.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    /**
     * Runs at once when called on the UI thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main looper the runnable finishes before this returns; from any other thread it
        // runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
