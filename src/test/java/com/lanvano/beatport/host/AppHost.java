package com.lanvano.beatport.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.loaders.LocationLoaderParams;
import com.lanvano.beatport.playback.PlaybackControlBroadcastReceiver;
import com.lanvano.beatport.playback.playerfragments.MiniPlayerFragmentFloating;
import com.lanvano.beatport.settings.DevSettingsActivity;
import com.lanvano.beatport.shows.ShowsFragment;
import com.nineoldandroids.animation.ValueAnimator;
import com.segment.analytics.Analytics;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, shared by the start command and the tests: it starts the stub
 * API server, points the app's own server setting at it, starts the manifest's launcher activity,
 * and then runs what the app starts (activities it opens, services it starts) the way Android would.
 */
public final class AppHost {

    public final StubServer server;
    public final Application app;
    /**
     * Only the last opened activity is held. Opening another makes no lifecycle calls on the one
     * before.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Keyed by class name: each service is created once, and later starts reuse it, as with a
     * running service on a device.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private AppHost(StubServer server) throws Exception {
        this.server = server;
        this.app = RuntimeEnvironment.getApplication();
        // Statics are reset before the app is pointed at the stub and before any activity starts.
        freshProcess();
        DevSettingsActivity.setupDummyServerUrl(app, server.baseUrl());
        DevSettingsActivity.setupDummySearchServerUrl(app, server.baseUrl() + "/search");
        deviceMediaPlayer();
    }

    /**
     * Each test is a fresh process on a device, but this JVM (and Robolectric's sandbox) keeps the
     * app's static fields of the earlier tests: they are set back to what a new process starts with.
     */
    private static void freshProcess() throws Exception {
        forgetEarlierApps();
        BeatportApplication.COUNTRY_CODE = null;
        ReflectionHelpers.setStaticField(ShowsFragment.class, "currentParams", new LocationLoaderParams(null, null, null));
        ReflectionHelpers.setStaticField(ShowsFragment.class, "pendingParams", null);
        ReflectionHelpers.setStaticField(PlaybackControlBroadcastReceiver.class, "lastPlayTimeMillis", 0L);
        ReflectionHelpers.setStaticField(MiniPlayerFragmentFloating.class, "visibilityAnimating", false);
        // ButterKnife's click debounce: a fresh app starts with clicks enabled.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // The list library's animations (nineoldandroids keeps them in static lists): those an earlier
        // test left running hold back this test's, such as a playlist row's dismiss, for seconds.
        ValueAnimator.clearAllAnimations();
    }

    /**
     * The device's media player: like a device it refuses a call its state does not allow (an error,
     * not a silent success), and it plays the stub server's stream of each sound of the catalogue,
     * as long as the stub serves it (its duration_ms, 30 s unless the catalogue says otherwise).
     */
    private void deviceMediaPlayer() throws Exception {
        // Applies to every player created from here on, including those the app makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        // The same catalogue file the stub reads, so each sound's stream URL here matches one the
        // stub serves.
        File data = new File(System.getProperty(StubServer.DATA_PROPERTY, StubServer.DEFAULT_DATA_PATH));
        try (Reader in = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            for (JsonElement sound : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("sounds")) {
                JsonObject fields = sound.getAsJsonObject();
                String url = server.baseUrl() + "/media/audio/" + fields.get("id").getAsString() + ".wav";
                // 30000 ms by default. Robolectric's MediaInfo also takes a preparation delay: 100
                // ms here.
                int durationMs = fields.has("duration_ms") ? fields.get("duration_ms").getAsInt() : 30000;
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 100));
            }
        }
    }

    /** Starts the stub server on a free localhost port, points the app at it and readies the device's part. */
    public static AppHost start() throws Exception {
        // Port 0 lets the system pick a free port. baseUrl() then carries the chosen one.
        return new AppHost(StubServer.start(0));
    }

    public void stop() {
        // The stub stops even when the drain fails, and the failure still fails the test.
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
     * is finished here (its one thread runs a last empty task), or its posts to the main thread would
     * run in the next test. The client stays open: a late call of the old app (a menu redraw the next
     * test's start runs) is not refused.
     */
    private void drainAnalytics() throws Exception {
        // Private fields read by name. A renamed field fails here with NoSuchFieldException.
        Field client = AnalyticsManager.class.getDeclaredField("analytics");
        client.setAccessible(true);
        Field executor = Analytics.class.getDeclaredField("analyticsExecutor");
        executor.setAccessible(true);
        ExecutorService queue = (ExecutorService) executor.get(client.get(AnalyticsManager.getInstance()));
        // The executor has one thread, so this empty task ends only after all work queued before
        // it; it gives up after 5 s.
        queue.submit(() -> { }).get(5, TimeUnit.SECONDS);
        // Then the main-thread posts that the finished work made are run within this test.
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
            // Only explicit intents work. The component's class is built directly and nothing is
            // resolved, so an intent without a component throws.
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

    /** The current screen's main fragment. */
    public Fragment shown() {
        return Views.shown(current());
    }

    /** Runs the app for up to {@code millis}, until {@code done} holds; returns whether it held. */
    public boolean runUntil(Callable<Boolean> done, long millis) throws Exception {
        // Wall-clock deadline. The app steps at least once even for 0 ms, and once more is checked
        // after the deadline passes.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (done.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The pause lets background threads, such as network calls to the stub, make progress
            // between steps.
            Thread.sleep(20);
        }
    }

    public void runFor(long millis) throws Exception {
        runUntil(() -> false, millis);
    }

    /** Runs the app until {@code done} holds, failing the test after 15 s. */
    public void await(Callable<Boolean> done) throws Exception {
        assertTrue(runUntil(done, 15000));
    }

    /**
     * Runs the main thread until the app starts an activity of {@code cls}, without opening it (for a
     * screen another test covers); fails the test after 15 s.
     */
    public void awaitStarted(Class<? extends Activity> cls) throws Exception {
        // Every started activity is taken off the queue. Intents for other classes are dropped and
        // never opened.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    return;
                }
            }
        }
        fail(cls.getSimpleName() + " not started");
    }

    /** Runs {@code call} off the main thread, as the app does its network calls, while the app runs. */
    public <T> T background(Callable<T> call) throws Exception {
        // A new thread per call, shut down afterwards. A call still running when await fails is
        // left to finish, not interrupted.
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            Future<T> result = thread.submit(call);
            // Waits by stepping the app, so a call that needs the main thread can still finish; it
            // fails after 15 s.
            await(result::isDone);
            return result.get();
        } catch (ExecutionException e) {
            // Unwraps the call's own exception, such as a login failure, so tests can catch its
            // type. A thrown Error stays wrapped.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } finally {
            thread.shutdown();
        }
    }

    /** Opens the side menu of the main screen {@code landing} and picks the row labelled {@code label}. */
    public void pickInSideMenu(Activity landing, int label) throws Exception {
        openSideMenu(landing);
        View menu = landing.findViewById(R.id.side_menu_fragment);
        await(() -> Views.text(menu, landing.getString(label)) != null);
        Views.click(Views.text(menu, landing.getString(label)));
    }

    public void openSideMenu(Activity landing) throws Exception {
        ((DrawerLayout) landing.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        runFor(300);
    }

    /** One turn of the host: due messages on the main thread, started services, opened activities. */
    @SuppressWarnings("unchecked")
    public void step() throws Exception {
        // Each step moves the main looper's clock 50 ms on.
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
        // Only this package's activities are opened. Others, and chooser intents without a
        // component, are taken off the queue and dropped. A test that needs one must read it
        // before the next step.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
            }
        }
        // Runs what the services and activities just started have posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> sc = services.get(cls.getName());
        // Null for a service the app has not started in this test.
        return sc == null ? null : cls.cast(sc.get());
    }

    /** Logs in through the app (BeatportApplication.login, on a background thread as the app does). */
    public void loginAs(String user, String password) throws Exception {
        background(() -> {
            ((BeatportApplication) app).login(user, password);
            return null;
        });
        // Runs the main-thread work the login posted before the caller goes on.
        step();
    }

    /**
     * ConnectionUtils' event bus is static, so the hearting managers of the apps of earlier tests in
     * this process stay registered on it and answer this test's login and connectivity events (with
     * their own network managers). {@link #start()} calls it first: this test's app has then only
     * posted its own registrations.
     */
    public static void forgetEarlierApps() throws ReflectiveOperationException {
        // Otto's private field, by name. Clearing it drops every subscriber the bus holds at this
        // moment.
        java.lang.reflect.Field handlers = com.squareup.otto.Bus.class.getDeclaredField("handlersByType");
        handlers.setAccessible(true);
        ((Map<?, ?>) handlers.get(com.lanvano.beatport.utils.ConnectionUtils.getConnectionInfoBus())).clear();
    }
}
