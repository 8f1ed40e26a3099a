// Stand-in for the Apptentive feedback SDK's com.apptentive.android.sdk.Apptentive (service not
// rebuilt here): activity lifecycle calls and engagement events are accepted and dropped; no
// interaction is ever shown.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.content.Context;

public class Apptentive {

    private Apptentive() {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void engage(Context context, String event) {
    }
}
