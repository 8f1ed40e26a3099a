package com.lanvano.beatport.host;

import android.Manifest;

import com.lanvano.beatport.BeatportApplication;
import com.segment.analytics.Analytics;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own Application as Robolectric (the host) installs it: a device grants the manifest's
 * normal permissions at install time, before the Application starts, so they are granted here first.
 */
public class HostApplication extends BeatportApplication {

    @Override
    public void onCreate() {
        // Granted before super.onCreate, so the app's own start-up already finds them granted.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK);
        // Both run before super.onCreate, so whatever it starts meets the local-only network and
        // an empty client list.
        keepNetworkLocal();
        forgetEarlierSegmentClients();
        super.onCreate();
    }

    /**
     * The host's network reaches only the stub server on 127.0.0.1: any other host (the served
     * Segment library's settings and upload calls) is refused at once, so it queues and fails quietly.
     */
    private static void keepNetworkLocal() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                if ("127.0.0.1".equals(host) || "localhost".equals(host)) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            // Refused calls are left to fail; nothing is retried or logged.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /**
     * Each test is a new process on a device, but here the JVM keeps the Segment library's list of the
     * clients built so far, and a second client with the app's write key would throw: it is cleared.
     */
    private static void forgetEarlierSegmentClients() {
        try {
            // INSTANCES is read as a static field, with a null receiver.
            Field instances = Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((List<?>) instances.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field stops the start rather than leaving stale clients in
            // place.
            throw new IllegalStateException(e);
        }
    }
}
