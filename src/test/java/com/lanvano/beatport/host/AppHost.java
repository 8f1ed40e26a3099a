package com.lanvano.beatport.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.settings.DevSettingsActivity;
import com.segment.analytics.Analytics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, shared by the start command and the tests: it starts the stub
 * API server, points the app's own server setting at it, starts the manifest's launcher activity,
 * and then runs what the app starts (activities it opens, services it starts) the way Android would.
 */
public final class AppHost {

    public final StubServer server;
    public final Application app;
    private ActivityController<? extends Activity> controller;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private AppHost(StubServer server) {
        this.server = server;
        this.app = RuntimeEnvironment.getApplication();
        DevSettingsActivity.setupDummyServerUrl(app, server.baseUrl());
        DevSettingsActivity.setupDummySearchServerUrl(app, server.baseUrl() + "/search");
    }

    /** Starts the stub server on a free localhost port and points the app at it. */
    public static AppHost start() throws Exception {
        return new AppHost(StubServer.start(0));
    }

    public void stop() {
        try {
            drainAnalytics();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            server.stop();
        }
    }

    /**
     * A device ends the process with the test; this JVM goes on, so the Segment client's queued work
     * is finished here, or its posts to the main thread would run in the next test.
     */
    private void drainAnalytics() throws Exception {
        Field client = AnalyticsManager.class.getDeclaredField("analytics");
        client.setAccessible(true);
        Field executor = Analytics.class.getDeclaredField("analyticsExecutor");
        executor.setAccessible(true);
        ExecutorService queue = (ExecutorService) executor.get(client.get(AnalyticsManager.getInstance()));
        queue.shutdown();
        queue.awaitTermination(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the manifest names as the launcher, as a tap on the app's icon does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(cls, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return controller == null ? null : controller.get();
    }

    /** Runs the app for up to {@code millis}, until {@code done} holds; returns whether it held. */
    public boolean runUntil(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (done.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    public void runFor(long millis) throws Exception {
        runUntil(() -> false, millis);
    }

    /** One turn of the host: due messages on the main thread, started services, opened activities. */
    @SuppressWarnings("unchecked")
    public void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            ComponentName name = service.getComponent();
            ServiceController<? extends Service> sc = services.get(name.getClassName());
            if (sc == null) {
                sc = Robolectric.buildService((Class<? extends Service>) Class.forName(name.getClassName()), service).create();
                services.put(name.getClassName(), sc);
            }
            sc.withIntent(service).startCommand(0, services.size());
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> sc = services.get(cls.getName());
        return sc == null ? null : cls.cast(sc.get());
    }

    /** Logs in through the app (BeatportApplication.login, on a background thread as the app does). */
    public void loginAs(String user, String password) throws Exception {
        final Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                ((com.lanvano.beatport.BeatportApplication) app).login(user, password);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        while (thread.isAlive()) {
            step();
            thread.join(20);
        }
        step();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /**
     * ConnectionUtils' event bus is static, so the hearting managers of the apps of earlier tests in
     * this process stay registered on it and answer this test's login and connectivity events (with
     * their own network managers). Call before {@link #start()}: this test's app has then only posted
     * its own registrations.
     */
    public static void forgetEarlierApps() throws ReflectiveOperationException {
        java.lang.reflect.Field handlers = com.squareup.otto.Bus.class.getDeclaredField("handlersByType");
        handlers.setAccessible(true);
        ((Map<?, ?>) handlers.get(com.lanvano.beatport.utils.ConnectionUtils.getConnectionInfoBus())).clear();
    }
}
