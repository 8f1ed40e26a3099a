package com.lanvano.beatport.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.otto.Bus;

/**
 * Network state and its own event bus, separate from the app bus: connectivity changes, logins and
 * "probably offline" notices are posted here, always on the main thread.
 */
public class ConnectionUtils {

    /**
     * An Otto bus enforces main-thread use by default, which is why every post goes through the UI
     * thread.
     */
    private static final Bus connectionInfoBus = new Bus("connection");

    public static class ConnectionInfo {
        public boolean isConnected;

        public ConnectionInfo(boolean isConnected) {
            this.isConnected = isConnected;
        }
    }

    public static class ConnectionStatusChangedEvent {
        public final ConnectionInfo connectionInfo;

        public ConnectionStatusChangedEvent(ConnectionInfo connectionInfo) {
            this.connectionInfo = connectionInfo;
        }
    }

    public static class LoginEvent {
    }

    public static class OfflineEvent {
    }

    /**
     * Register and unregister on the main thread only.
     */
    public static Bus getConnectionInfoBus() {
        return connectionInfoBus;
    }

    public static ConnectionInfo isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as not connected.
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return new ConnectionInfo(activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * Posts a ConnectionStatusChangedEvent whenever the connectivity changes, for the life of the
     * app.
     */
    public static void registerConnectivityChange(Context context) {
        // Call once. Each call registers one more receiver on the application context, and each
        // receiver posts its own event per change.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The state is read again here rather than taken from the broadcast's extras.
                post(new ConnectionStatusChangedEvent(isConnected(context)));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void onLogin(Context context) {
        post(new LoginEvent());
    }

    /**
     * Called when something failed that a missing connection would explain; posts an OfflineEvent
     * if there is indeed none.
     */
    public static void onPossibleNoConnectionEvent(Context context) {
        if (!isConnected(context).isConnected) {
            post(new OfflineEvent());
        }
    }

    /**
     * Every event is posted via the UI thread, since the bus accepts only the main thread.
     */
    private static void post(final Object event) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectionInfoBus.post(event);
            }
        });
    }
}
