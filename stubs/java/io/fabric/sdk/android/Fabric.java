// Stand-in for Fabric's io.fabric.sdk.android.Fabric (crash-report SDK, not rebuilt here): the
// kits are built by the caller and take effect on their own; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric sInstance;

    private Fabric() {
    }

    /**
     * Kits are ignored in this stub, unlike Fabric, which initializes each kit passed in.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        return sInstance;
    }
}
