// Stand-in for com.crashlytics.android.Crashlytics (crash-report service SDK, not rebuilt here):
// reports go to the local Android log only, never to a server.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    /**
     * The core of the last kit built; while it is disabled nothing is logged.
     */
    private static volatile CrashlyticsCore sCore;

    private Crashlytics(CrashlyticsCore core) {
        sCore = core;
    }

    public static void logException(Throwable throwable) {
        if (isEnabled()) {
            Log.w(TAG, "logException", throwable);
        }
    }

    public static void log(String message) {
        if (isEnabled()) {
            Log.i(TAG, message);
        }
    }

    private static boolean isEnabled() {
        CrashlyticsCore core = sCore;
        return core == null || !core.isDisabled();
    }

    public static class Builder {

        private CrashlyticsCore mCore;

        public Builder core(CrashlyticsCore core) {
            mCore = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(mCore != null ? mCore : new CrashlyticsCore.Builder().build());
        }
    }
}
