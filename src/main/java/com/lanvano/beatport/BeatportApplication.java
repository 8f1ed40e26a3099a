/*
 * Android application object that builds the app-wide services once at startup: crash reporting,
 * default fonts, analytics with activity lifecycle tracking, a cached OkHttp client, the network
 * manager and the account, hearting and playlist managers, all shared through getters. The inner
 * access manager keeps the access config in memory and mirrors it to shared preferences; it must
 * exist before the network manager, which receives it. Splash routing picks the login or landing
 * screen on a background thread. login() checks the credentials, stores the returned access config
 * and loads the account. revokeAccess() wipes session data, caches and hearted content.
 */
package com.lanvano.beatport;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.BeatportDiskLruCache;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.api.UserAgentOkhttpInterceptor;
import com.lanvano.beatport.api.UuidOkhttpInterceptor;
import com.lanvano.beatport.hearting.ArtistHeartingManager;
import com.lanvano.beatport.hearting.Base.AbstractHeartManager;
import com.lanvano.beatport.hearting.Base.HeartManagerInterface;
import com.lanvano.beatport.hearting.BrandHeartingManager;
import com.lanvano.beatport.hearting.LabelHeartingManager;
import com.lanvano.beatport.hearting.PlaylistHeartingManager;
import com.lanvano.beatport.hearting.SoundHeartingManager;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.landingpage.LandingPageManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.login.BeatportLoginException;
import com.lanvano.beatport.login.LoginActivity;
import com.lanvano.beatport.login.LoginManager;
import com.lanvano.beatport.login.SplashActivity;
import com.lanvano.beatport.models.AccessConfig;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.models.error.AccessConfigError;
import com.lanvano.beatport.playback.PlaybackService;
import com.lanvano.beatport.playback.PlaybackServiceIntentBuilder;
import com.lanvano.beatport.playlist.PlaylistManager;
import com.lanvano.beatport.profile.MyAccountManager;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.utils.ConnectionUtils;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class BeatportApplication extends Application {
    private static final String logTag = BeatportApplication.class.getSimpleName();

    /**
     * Timeout in seconds, used for the connect, read and write limits in createHttpClient.
     */
    public static final int SERVER_TIMEOUT = 60;
    /**
     * Subdirectory of getCacheDir() for the BeatportDiskLruCache. Both createDiskCache calls use
     * this name, so clearHttpCaches empties the same directory the network manager was given.
     */
    public static final String SFX_HTTP = "sfxHttp";

    /**
     * This should be used with extreme care.
     */
    @Nullable
    public static String COUNTRY_CODE = null;

    /**
     * Static so getAccessManager() works without an application reference. It is null until
     * initialize() runs.
     */
    private static BeatportAccessManager accessManager;

    private OkHttpClient okHttpClient;
    private NetworkManager networkManager;

    private LoginManager loginManager;
    private LandingPageManager landingPageManager;
    private MyAccountManager myAccountManager;
    private PlaylistManager playlistManager;

    /**
     * Fields are typed as AbstractHeartManager so deleteHeartingContent can call deleteContent.
     * Four getters expose only HeartManagerInterface; the playlist getter returns the abstract
     * type.
     */
    private AbstractHeartManager<Sound> soundHeartingManager;
    private AbstractHeartManager<Artist> artistHeartingManager;
    private AbstractHeartManager<Label> labelHeartingManager;
    private AbstractHeartManager<Brand> brandHeartingManager;
    private AbstractHeartManager<SoundCollection> playlistHeartingManager;

    /**
     * One bus is shared through getBus(), and the same instance is handed to the landing page
     * manager.
     */
    private Bus bus;

    @Override
    public void onCreate() {
        super.onCreate();

        // Crashlytics is started before initialize(), so it is already running while the managers
        // below are built.
        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
        Fabric.with(this, new Crashlytics.Builder().core(core).build());

        initialize();
    }

    private void initialize() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/SourceSansPro-Regular.otf")
                .setFontAttrId(R.attr.calligraphy_font)
                .build()
        );

        // Must run before the lifecycle callbacks and the Launched event below, because both reach
        // the analytics singleton through getInstance().
        AnalyticsManager.initialize(this);
        // Two counters turn activity callbacks into app states. Example: A starts (0→1, Active), B
        // opens over it (2), A stops (1), Home pressed and B stops (0, Inactive). Terminated fires
        // only when every created activity has been destroyed.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            int startedActivities = 0;
            int createdActivities = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                createdActivities++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the move from zero to one started activity reports Active, so switching
                // between screens does not report it again.
                if (startedActivities == 0) {
                    AnalyticsManager.getInstance().trackAppState(AnalyticsManager.AppState.Active);
                }
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                // Reached when the last visible activity stops, for example when the app goes to
                // the background.
                if (startedActivities == 0) {
                    AnalyticsManager.getInstance().trackAppState(AnalyticsManager.AppState.Inactive);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                createdActivities--;
                // The created count drops to zero only after every activity is destroyed, not just
                // hidden.
                if (createdActivities == 0) {
                    AnalyticsManager.getInstance().trackAppState(AnalyticsManager.AppState.Terminated);
                }
            }
        });

        // create managers for getting data from Beatport
        okHttpClient = createHttpClient();

        bus = new Bus();

        // Created before the network manager, which takes it as a constructor argument. Its
        // constructor loads any access config already stored.
        accessManager = new BeatportAccessManager();
        // createDiskCache returns null if the package info or the cache cannot be opened, and that
        // null is passed on as is.
        networkManager = new NetworkManager(this, accessManager, okHttpClient, createDiskCache(SFX_HTTP));

        // The account, hearting and playlist managers all share the single network manager.
        myAccountManager = new MyAccountManager(this, networkManager);

        soundHeartingManager = new SoundHeartingManager(this, networkManager);
        artistHeartingManager = new ArtistHeartingManager(this, networkManager);
        labelHeartingManager = new LabelHeartingManager(this, networkManager);
        brandHeartingManager = new BrandHeartingManager(this, networkManager);
        playlistHeartingManager = new PlaylistHeartingManager(this, networkManager);

        playlistManager = new PlaylistManager(this, networkManager);

        // Launched is reported once per process, after the network-backed managers exist.
        AnalyticsManager.getInstance().trackAppState(AnalyticsManager.AppState.Launched);

        loginManager = new LoginManager(this);
        // The landing page starts at the MUSIC location. goToLandingScreen resets it on each
        // entry.
        landingPageManager = new LandingPageManager(bus, LandingPageManager.NavigationLocation.MUSIC);

        // Connectivity changes are tracked from launch, and PlaybackService is started with the
        // process, not when playback begins.
        ConnectionUtils.registerConnectivityChange(this);
        startService(new Intent(this, PlaybackService.class));
    }

    /**
     * Routing runs on a new thread rather than the caller's. Logged in: go to login only if the
     * account manager says the login flow is needed, otherwise to landing. Not logged in: go to
     * landing only if the user chose to skip login before.
     */
    public void onSplashActivityResume(final SplashActivity splashActivity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getAccessManager().isLoggedIn()) {
                    // we have an access token; check if user needs to go through login flow
                    // (for example changed password on server)
                    if (myAccountManager.doesUserRequireLoginFlow()) {
                        startLoginActivity();
                    } else {
                        goToLandingScreen(splashActivity);
                    }
                } else {
                    // no access token, check if user skipped login screen before
                    if (SharedPreferencesUtils.shouldSkipLoginScreen(splashActivity)) {
                        goToLandingScreen(splashActivity);
                    } else {
                        startLoginActivity();
                    }
                }
                // Every branch above starts the next activity first, so the splash is finished
                // only after the next screen has been requested.
                splashActivity.finish();
            }
        }).start();
    }

    /**
     * Called from the background thread in onSplashActivityResume. The landing page manager is
     * reset and ConnectionUtils is told of the login before the landing activity starts.
     */
    public void goToLandingScreen(SplashActivity splashActivity) {
        // We need to reset the landing page manager to get the correct pages when logging in
        getLandingPageManager().reset();

        ConnectionUtils.onLogin(this);

        splashActivity.startActivity(new Intent(splashActivity, LandingPageActivity.class));
        // The transition applies to the startActivity call just above, so the two must stay
        // together and in this order.
        splashActivity.overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_to_bottom);
    }

    private void startLoginActivity() {
        // Uses the application context, not the splash activity, which is finished right after
        // this call.
        LoginActivity.startActivity(getApplicationContext());
    }

    private OkHttpClient createHttpClient() {
        OkHttpClient httpClient = new OkHttpClient();

        // Interceptors are added in this order, so the user-agent one runs before the UUID one on
        // each request.
        httpClient.interceptors().add(new UserAgentOkhttpInterceptor());
        httpClient.interceptors().add(new UuidOkhttpInterceptor(this));

        httpClient.setConnectTimeout(SERVER_TIMEOUT, TimeUnit.SECONDS);
        httpClient.setReadTimeout(SERVER_TIMEOUT, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(SERVER_TIMEOUT, TimeUnit.SECONDS);

        // Install an HTTP cache in the application cache directory.
        File cacheDir = new File(getCacheDir(), "http");
        // 10 × 1024 × 1024 = 10,485,760 bytes for OkHttp's own cache in the "http" directory, kept
        // apart from the SFX_HTTP disk cache.
        long CAPACITY_BYTES = 10 * 1024 * 1024; // 10 MiB

        Cache cache = new Cache(cacheDir, CAPACITY_BYTES);
        httpClient.setCache(cache);

        return httpClient;
    }

    /**
     * Opens a BeatportDiskLruCache in the given cache subdirectory with a 10 MiB limit. Both
     * checked exceptions are printed and end in a null return.
     */
    private BeatportDiskLruCache createDiskCache(String cacheDirectoryName) {
        try {
            File cacheDirectory = new File(getCacheDir(), cacheDirectoryName);

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The app's versionCode is passed as the cache version.
            int version = pInfo.versionCode;

            final int DISK_CACHE_MAX_SIZE = 1024 * 1024 * 10;

            BeatportDiskLruCache beatportDiskLruCache = new BeatportDiskLruCache(cacheDirectory, version, DISK_CACHE_MAX_SIZE);
            return beatportDiskLruCache;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    public LoginManager getLoginManager() {
        return loginManager;
    }

    public LandingPageManager getLandingPageManager() {
        return landingPageManager;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public MyAccountManager getMyAccountManager() {
        return myAccountManager;
    }

    public HeartManagerInterface<Sound> getSoundHeartingManager() {
        return soundHeartingManager;
    }

    public HeartManagerInterface<Artist> getArtistHeartingManager() {
        return artistHeartingManager;
    }

    public HeartManagerInterface<Label> getLabelHeartingManager() {
        return labelHeartingManager;
    }

    public HeartManagerInterface<Brand> getBrandHeartingManager() {
        return brandHeartingManager;
    }

    public AbstractHeartManager<SoundCollection> getPlaylistHeartingManager() {
        return playlistHeartingManager;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Bus getBus() {
        return bus;
    }

    /**
     * Checks run in order: the username is checked first. Example: with both fields empty, only
     * NO_USERNAME is thrown. Null and empty strings are treated the same.
     */
    public void login(String username, String password) throws BeatportLoginException {

        if (username == null || username.isEmpty()) {
            throw new BeatportLoginException(getResources().getString(R.string.Account_Login_Need_Username),
                    BeatportLoginException.ErrorType.NO_USERNAME);
        }

        if (password == null || password.isEmpty()) {
            throw new BeatportLoginException(getResources().getString(R.string.Account_Login_Need_Password),
                    BeatportLoginException.ErrorType.NO_PASSWORD);
        }

        // check get access token
        try {
            AccessConfig accessConfig = getNetworkManager().login(username, password);
            // Throws AccessException and clears the stored config if the server response is null
            // or invalid. Otherwise the config is stored in memory and in preferences.
            accessManager.validateAndStoreAccessConfig(accessConfig);

            // A token without a loadable account is not kept: access is revoked before the error
            // is thrown, so isLoggedIn() turns false again.
            if (getMyAccountManager().loadAccount() == null) {
                accessManager.revokeAccess();
                throw new BeatportLoginException(getResources().getString(R.string.Notification_ErrorTitle),
                        BeatportLoginException.ErrorType.GET_ACCOUNT_ERROR);
            }
        } catch (IOException e) {
            Log.w(logTag, "network issue when getting access token");
            throw new BeatportLoginException(getResources().getString(R.string.Notification_ErrorTitle),
                    BeatportLoginException.ErrorType.ERROR);
        } catch (AccessManager.AccessException e) {
            Log.w(logTag, "error retrieving access token: " + e.getMessage());
            throw new BeatportLoginException(getResources().getString(R.string.Notification_ErrorTitle),
                    BeatportLoginException.ErrorType.ERROR);
        } catch (NetworkException e) {
            Log.w(logTag, "network exception " + e);
            // All three failure paths use ErrorType.ERROR and differ only in message. A non-null
            // AccessConfigError gives the specific login-failure text; any other case gets the
            // generic title.
            AccessConfigError error = (AccessConfigError) e.getError();
            if (error != null) {
                throw new BeatportLoginException(getResources().getString(R.string.Account_Login_Failure),
                        BeatportLoginException.ErrorType.ERROR);
            } else {
                throw new BeatportLoginException(getResources().getString(R.string.Notification_ErrorTitle),
                        BeatportLoginException.ErrorType.ERROR);
            }
        }
    }

    public static BeatportAccessManager getAccessManager() {
        return accessManager;
    }

    public PlaylistManager getPlaylistManager() {
        return playlistManager;
    }

    /**
     * Each null check skips a manager that has not been created yet, so this can run from
     * revokeAccess at any point.
     */
    private void deleteHeartingContent() {
        if (labelHeartingManager != null) {
            labelHeartingManager.deleteContent();
        }

        if (artistHeartingManager != null) {
            artistHeartingManager.deleteContent();
        }

        if (soundHeartingManager != null) {
            soundHeartingManager.deleteContent();
        }

        if (brandHeartingManager != null) {
            brandHeartingManager.deleteContent();
        }

        if (playlistHeartingManager != null) {
            playlistHeartingManager.deleteContent();
        }
    }

    /**
     * The two caches are cleared on their own, so a failure on the first still lets the second
     * run. The disk cache is cleared by opening a new BeatportDiskLruCache on the SFX_HTTP
     * directory, not through the network manager's instance.
     */
    private void clearHttpCaches() {
        try {
            Cache okHttpCache = okHttpClient.getCache();
            okHttpCache.evictAll();
        } catch (IOException e) {
            Log.w(logTag, "Error clearing OkHttpCache");
        }

        try {
            BeatportDiskLruCache beatportDiskLruCache = createDiskCache(SFX_HTTP);
            beatportDiskLruCache.evictAll();
        } catch (IOException e) {
            Log.w(logTag, "Error clearing Beatportcache");
        }
    }

    /**
     * Clears the caches and the hearted content but leaves the access config, so the user stays
     * logged in.
     */
    public void clearCacheData() {
        clearHttpCaches();
        deleteHeartingContent();
    }


    /**
     * We consider a user to be logged in if they have a valid stored access config
     */
    public class BeatportAccessManager implements AccessManager {

        /**
         * The in-memory copy, always set together with the stored copy through storeAccessConfig
         * and clearAccessConfig.
         */
        @Nullable
        private AccessConfig accessConfig = null;

        /**
         * Loading the stored config here lets a login carry over between app restarts.
         */
        private BeatportAccessManager() {
            accessConfig = SharedPreferencesUtils.getStoredAccessConfig(BeatportApplication.this);
        }

        private void storeAccessConfig(AccessConfig accessConfig) {
            this.accessConfig = accessConfig;
            SharedPreferencesUtils.storeAccessConfig(BeatportApplication.this, accessConfig);
        }

        private void clearAccessConfig() {
            this.accessConfig = null;
            SharedPreferencesUtils.clearAccessConfig(BeatportApplication.this);
        }

        @Override
        @Nullable
        public synchronized AccessConfig getAccessConfig() {
            return accessConfig;
        }

        /**
         * Returns whether a refresh succeeded. A missing config revokes access. An IOException
         * keeps the current config. An AccessException revokes access. A NetworkException revokes
         * only when it carries an AccessConfigError; otherwise the config is kept.
         */
        @Override
        public synchronized boolean updateAccessToken() {
            boolean refreshSuccess;
            if (accessConfig == null) {
                revokeAccess();
                refreshSuccess = false;
            } else {
                try {
                    AccessConfig updatedAccessConfig = getNetworkManager().refreshAccessToken(accessConfig);
                    validateAndStoreAccessConfig(updatedAccessConfig);
                    refreshSuccess = true;
                } catch (IOException e) {
                    Log.e(logTag, "IOException while refreshing access token: " + e.getClass().getSimpleName() + " " + e.getMessage());
                    e.printStackTrace();
                    refreshSuccess = false;
                } catch (AccessException e) {
                    Log.e(logTag, "AccessException while refreshing access token: " + e.getClass().getSimpleName() + " " + e.getMessage());
                    revokeAccess();
                    refreshSuccess = false;
                } catch (NetworkException e) {
                    if (e.getError() instanceof AccessConfigError) {
                        AccessConfigError error = (AccessConfigError) e.getError();
                        Log.e(logTag, "NetworkException AccessConfigError while refreshing access token: " + e.getClass().getSimpleName() + " " + e.getMessage() + " " + error.error + " " + error.error_description);
                        revokeAccess();
                    } else {
                        Log.e(logTag, "NetworkException while refreshing access token: " + e.getClass().getSimpleName() + " " + e.getMessage());
                    }
                    refreshSuccess = false;
                }
            }

            return refreshSuccess;
        }

        /**
         * A null or invalid config only clears the stored config before throwing; unlike
         * revokeAccess, it does not wipe session data, caches or hearted content.
         */
        public synchronized void validateAndStoreAccessConfig(AccessConfig accessConfig) throws AccessException {
            if (accessConfig == null) {
                Log.w(logTag, "access token response is invalid");
                clearAccessConfig();
                throw new AccessException("Access token from server is invalid");
            } else {
                if (accessConfig.isValid()) {
                    Log.i(logTag, "access token received");
                    accessManager.storeAccessConfig(accessConfig);
                } else {
                    Log.w(logTag, "access token response is invalid");
                    clearAccessConfig();
                    throw new AccessException("Access token from server is invalid");
                }
            }
        }

        @Override
        public synchronized void revokeAccess() {

            Log.d(logTag, "Revoking Access");

            // The guard makes repeated calls do nothing. Because the config is cleared first,
            // isLoggedIn() is already false while the rest of the cleanup runs.
            if (isLoggedIn()) {
                clearAccessConfig();

                // clear session data
                SharedPreferencesUtils.clearSessionData(getApplicationContext());

                // clear playback session so that it cant be resumed
                startService(PlaybackServiceIntentBuilder.createStopIntent(getApplicationContext()));

                // clear localStorage session data
                BeatportDatabaseProvider.clearAllTables(getApplicationContext());

                // Hearted content, the account, the login manager's state, playlists, HTTP caches
                // and the selected genre are all reset, and analytics records the logout.
                deleteHeartingContent();

                if (myAccountManager != null) {
                    myAccountManager.deleteContent();
                }

                if (loginManager != null) {
                    loginManager.resetToSafeState();
                }

                if (playlistManager != null) {
                    playlistManager.reset();
                }

                // remove all Http caches
                clearHttpCaches();
                SharedPreferencesUtils.clearSelectedGenre(getApplicationContext());
                AnalyticsManager.getInstance().logout();
            }
        }


        /**
         * Not synchronized, unlike the other accessors. Logged in means a stored config exists and
         * that config reports itself valid.
         */
        @Override
        public boolean isLoggedIn() {
            return accessConfig != null && accessConfig.isValid();
        }
    }
}
