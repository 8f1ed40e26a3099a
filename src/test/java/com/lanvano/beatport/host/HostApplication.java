package com.lanvano.beatport.host;

import android.Manifest;

import com.lanvano.beatport.BeatportApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own Application as Robolectric (the host) installs it: a device grants the manifest's
 * normal permissions at install time, before the Application starts, so they are granted here first.
 */
public class HostApplication extends BeatportApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK);
        super.onCreate();
    }
}
