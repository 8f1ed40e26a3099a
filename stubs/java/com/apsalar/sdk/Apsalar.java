// Stand-in for the Apsalar ad-tracking SDK's com.apsalar.sdk.Apsalar (service not rebuilt here):
// sessions and events are accepted and dropped; nothing is tracked or sent.
package com.apsalar.sdk;

import android.content.Context;

public class Apsalar {

    private Apsalar() {
    }

    public static void restartSession(Context context, String apiKey, String secret) {
    }

    public static void enableHeartbeat(boolean enabled) {
    }

    public static void endSession() {
    }

    public static void event(String name) {
    }
}
