// Stand-in for the Arca library's io.pivotal.arca.utils.Logger (library not served by any
// registry): writes the library's errors to the Android log.
package io.pivotal.arca.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "Arca";

    private Logger() {
    }

    public static void ex(Throwable throwable) {
        Log.e(TAG, throwable.getMessage() == null ? throwable.toString() : throwable.getMessage(), throwable);
    }
}
