/*
 * Sends app usage events to a Segment analytics client. Some events also go to Apsalar sessions
 * and events, or to Apptentive engagement points. Display impressions and click pixels are sent
 * through the application's network manager on background threads. initialize must run before
 * getInstance, which throws until it has. Each tracking method returns early when enabled is
 * false, while the Apptentive methods at the end do not check it. The nested enums map UI actions
 * to the exact event, screen and property strings that are sent.
 */
package com.lanvano.beatport.analytics;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.apptentive.android.sdk.Apptentive;
import com.apsalar.sdk.Apsalar;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.utils.StringUtils;

/**
 * Wrapper class for analytics tracking setup
 */
public class AnalyticsManager {

    /**
     * Tag passed to every Log call in this class.
     */
    private static final String logTag = AnalyticsManager.class.getSimpleName();

    /**
     * Write key handed to Analytics.Builder in the constructor to build the Segment client.
     */
    private static final String segmentWriteKey = "SEGMENT_WRITE_KEY_PLACEHOLDER";
    private static final String spareKey = "SPARE_KEY_PLACEHOLDER";
    /**
     * The Apsalar key and secret are used only when trackAppState restarts an Apsalar session on
     * Active.
     */
    private static final String apsalarApiKey = "APSALAR_API_KEY_PLACEHOLDER";
    private static final String apsalarApiSecret = "APSALAR_API_SECRET_PLACEHOLDER";

    /**
     * Holds the singleton set by initialize; it stays null until then, and getInstance relies on
     * that.
     */
    private static AnalyticsManager instance;

    /**
     * Built only when enabled is true during construction, so every call on it sits behind the
     * enabled check.
     */
    private Analytics analytics;
    /**
     * Kept as the context for Apsalar.restartSession and as the source of the network manager used
     * by the pixel-tracking threads.
     */
    private BeatportApplication application;

    /**
     * Toggle this to enable/disable all analytic tracking
     */
    private boolean enabled = false;

    /**
     * enabled is set to true before it is tested, so the Segment client is built here, with SDK
     * logging turned off by LogLevel.NONE.
     */
    private AnalyticsManager(BeatportApplication app) {
        enabled = true;
        if (enabled) {
            // Create an analytics client with the given context and Segment write key.
            analytics = new Analytics.Builder(app, segmentWriteKey).logLevel(Analytics.LogLevel.NONE).build();
        }
        application = app;
    }

    /**
     * Each call replaces any earlier instance and builds a new Segment client, so it should run
     * once before any getInstance call.
     */
    public static void initialize (BeatportApplication application) {
        instance = new AnalyticsManager(application);
    }

    /**
     * Throws a RuntimeException instead of returning null, so a call made before initialize fails
     * at once.
     */
    public static AnalyticsManager getInstance () {
        if (instance == null) {
            throw new RuntimeException("This singleton requires setup");
        }
        return instance;
    }

    // ----------
    // Defaults
    // ----------

    // Default section title
    public static String DEFAULT_SECTION_TITLE = "Track List";

    // -----------
    // Identifier
    // -----------

    public void logout() {
        // Same guard as in every tracking method: when disabled, it returns before analytics is
        // touched, since the client may not exist.
        if (!enabled) {
            return;
        }
        analytics.logout();
    }

    public void identifyUser(String user) {
        // Logged before the enabled check, so the user string appears in the debug log even when
        // tracking is off.
        Log.d(logTag, "User is " + user);

        if (!enabled) {
            return;
        }

        String userId = user;
        // The same string becomes both the Segment user id and the username trait; no options are
        // passed.
        analytics.identify(userId, new Traits().putUsername(userId), null);
    }

    /**
     * Compares against the userId kept in the Segment context traits. It returns false when
     * tracking is off, when the context or traits are missing, when user is null, or on a
     * mismatch. For example, user "dj1" with stored "dj1" gives true, while a stored null gives
     * false.
     */
    public boolean isUserIdentified(String user) {
        if (!enabled) {
            return false;
        }

        String storedUser = null;
        if (analytics.getAnalyticsContext() != null && analytics.getAnalyticsContext().traits() != null) {
            storedUser = analytics.getAnalyticsContext().traits().userId();
        }

        if (user != null && user.equals(storedUser)) { return true; }
        else { return false; }
    }

    // -----
    // App
    // -----

    public enum AppState {
        /**
         * Each value is the event name sent to Segment for that state.
         */
        Launched("App Launched"),
        Inactive("App Went Inactive"),
        Active("App Became Active"),
        Terminated("App Terminated");

        public String value;
        AppState(String value) {
            this.value = value;
        }
    }

    public void trackAppState(AppState state) {
        if (!enabled) {
            return;
        }
        // Every state is tracked to Segment, but only Active and Inactive reach Apsalar below.
        analytics.track(state.value);

        // Active restarts the Apsalar session with the key and secret and turns the heartbeat on.
        // Inactive ends the session and turns the heartbeat off. Launched and Terminated match no
        // case and skip Apsalar.
        switch (state) {
            case Active:
                Apsalar.restartSession(application, apsalarApiKey, apsalarApiSecret);
                Apsalar.enableHeartbeat(true);
                break;
            case Inactive:
                Apsalar.endSession();
                Apsalar.enableHeartbeat(false);
                break;
        }
    }

    // ---------------------
    // Floating Play Button
    // ---------------------

    public enum FloatingButton {
        Pause("Pause"),
        Play("Play"),
        Skip("Skip"),
        Previous("Previous");

        public String value;
        FloatingButton(String value) {
            this.value = value;
        }
    }

    public void trackFloatingButtonPress(FloatingButton button) {
        if (!enabled) {
            return;
        }
        // The button name goes into the Action property; for example, Skip sends "Used Floating
        // Controls" with Action "Skip".
        Properties properties = new Properties().putValue("Action",button.value);
        analytics.track("Used Floating Controls", properties);
    }

    // -----
    // Heart
    // -----

    public enum HeartButtonType {
        /**
         * Each value is sent as the "UI object" property of the Heart event.
         */
        Player("Player heart button"),
        Other("BPHeartButton");

        public String value;
        HeartButtonType(String value) {
            this.value = value;
        }
    }

    public void trackHeartButtonPress(HeartButtonType type, boolean wasLiked, Activity context) {
        if (!enabled) {
            return;
        }
        // The action text follows wasLiked: true gives "Added a heart" and false gives "Removed a
        // heart".
        String eventAction = wasLiked ? "Added a heart" : "Removed a heart";
        Properties properties = new Properties().putValue("UI object", type.value)
                .putValue("Action", eventAction);
        analytics.track("Heart", properties);

        // The Apptentive event fires only for an added heart, from a non-null activity, while the
        // access manager reports a login. Removed hearts and anonymous hearts reach Segment only.
        if (context != null && wasLiked && BeatportApplication.getAccessManager().isLoggedIn()) {
            userHeartedEvent(context);
        }
    }

    // -----------------
    // Open Song Detail
    // -----------------

    public void trackOpenSongInfo () {
        if (!enabled) {
            return;
        }
        // Passes a null category, so only the screen name identifies the view.
        analytics.screen(null, "Visited Track Detail");
    }

    // ----------------
    // Song Granularity
    // ----------------

    public void trackOpenQueue () {
        if (!enabled) {
            return;
        }
        analytics.screen(null, "Visited Player Queue");
    }

    public void trackQueueItemSelected () {
        if (!enabled) {
            return;
        }
        analytics.track("Tapped Item In Queue");
    }

    // ------
    // Search
    // ------

    public enum SearchAction {
        Music("Tapped the music search"),
        Shows("Tapped the shows search"),
        Profile("Tapped the profile search"),
        Recent("Tapped a recent search"),
        All("Tapped keyboard search button");

        public String value;
        SearchAction(String value) {
            this.value = value;
        }
    }

    public void trackStartedSearchQuery() {
        if (!enabled) {
            return;
        }
        Properties properties = new Properties().putValue("Action","Began a search");
        analytics.track("Interacted With Search", properties);
    }

    public void trackEndedSearchQuery(String searchTerm) {
        if (!enabled) {
            return;
        }

        // An invalid or empty term is replaced with null, so the Search term property gets null
        // instead of the raw string.
        searchTerm = (StringUtils.isValidNotEmptyString(searchTerm)) ? searchTerm : null;

        Properties properties = new Properties().putValue("Action","Ended a search")
                .putValue("Search term", searchTerm);
        analytics.track("Interacted With Search", properties);
    }

    /**
     * action must not be null because its value is read directly. The search term gets the same
     * null cleanup as in trackEndedSearchQuery.
     */
    public void trackSearchTypeAndAction(@NonNull SearchAction action, String searchTerm) {
        if (!enabled) {
            return;
        }
        searchTerm = (StringUtils.isValidNotEmptyString(searchTerm)) ? searchTerm : null;

        Properties properties = new Properties().putValue("Action",action.value)
                .putValue("Search term", searchTerm);
        analytics.track("Interacted With Search", properties);
    }

    public void trackSearchResultSelected(String searchItemType) {
        if (!enabled) {
            return;
        }
        // Unlike the search term, searchItemType is sent as given, with no validation.
        Properties properties = new Properties().putValue("Action","Tapped a search result")
                .putValue("Search item type",searchItemType);
        analytics.track("Interacted With Search", properties);
    }

    // -----------------
    // Visit My Profile
    // -----------------

    public void trackProfileChange(Activity context) {
        if (!enabled) {
            return;
        }
        // The Segment event is sent in all cases, and the Apptentive event below only when an
        // activity is given.
        Properties properties = new Properties().putValue("Change","The user made changes to their profile");
        analytics.track("Changed Settings", properties);

        if (context != null) {
            userEditedProfileEvent(context);
        }
    }

    // ----------------
    // Visit Track Info
    // ----------------
    public void trackArtistSelectedFromTrackInfo() {
        if (!enabled) {
            return;
        }
        analytics.track("Tapped Artist on Track Screen");
    }

    public void trackTabSelected(String tabSelected) {
        if (!enabled) {
            return;
        }
        // The caller's tab string is used unchanged as the screen name.
        analytics.screen(null, tabSelected);
    }

    // ------
    // Player
    // ------

    public void trackOpenPlayer() {
        if (!enabled) {
            return;
        }
        analytics.screen(null, "Player");
    }

    // --------
    // Playback
    // --------

    public enum PlaybackAction {
        SwipeNext("Player swipe next"),
        SwipePrevious("Player swipe previous"),
        FloatNext("Float control next"),
        FloatPrevious("Float control previous"),
        MediaScreenNext("Media/Lockscreen screen next"),
        MediaScreenPrevious("Media/Lockscreen screen previous"),
        NotificationNext("Notification screen next"),
        NotificationPrevious("Notification screen previous"),
        CellTap("Cell tap"),
        QueueTap("Queue tap"),
        None("None");
        public String value;
        PlaybackAction(String action) {
            value = action;
        }
    }

    public void trackPlaySong(String section, String trackId, PlaybackAction action, @Nullable Activity context) {
        if (!enabled) {
            return;
        }
        Log.d(logTag,"Track play for " + trackId + " by " + action);
        // The PlaybackAction constant itself, not its value field, is put as the "Action taken to
        // play" property.
        Properties properties = new Properties().putValue("Section title",section)
                .putValue("id",trackId)
                .putValue("Action taken to play", action);
        analytics.track("Play", properties);

        // Apptentive is engaged only when an activity is supplied. The Segment Play event above is
        // sent either way.
        if (context != null) {
            userPlayedSongEvent(context);
        }
    }

    // -------------------
    // Open Updated Events
    // -------------------

    public void trackFindTicketsPressed () {
        if (!enabled) {
            return;
        }
        analytics.track("Viewed Ticket Info");
    }

    // -----------
    // Navigation
    // -----------

    public enum ControllerType {
        DJ("DJ"),
        Show("Show"),
        Label("Label"),
        Brand("Brand"),
        List("List"),
        User("User"),
        HeartChart("Heart Chart"),
        Settings("Settings"),
        Onboarding("Onboarding"),
        Login("Login"),
        Signup("Signup"),
        ResetPassword("Reset password"),
        Birthday("Birthday"),
        UsernameSelection("Username selection"),
        UsernameChange("Username change");

        public String value;
        ControllerType(String value) {
            this.value = value;
        }
    }

    public void trackControllerOpened(ControllerType type) {
        if (!enabled) {
            return;
        }
        // The screen name is the enum value, for example HeartChart gives "Heart Chart".
        analytics.screen(null, type.value);
    }

    public void trackControllerOpenedWithId(ControllerType type, String id) {
        if (!enabled) {
            return;
        }
        Properties properties = new Properties().putValue("id",id);
        // Same screen name as trackControllerOpened, with the id attached as a property.
        analytics.screen(null, type.value, properties);
    }

    public void trackControllerOpenedWithName(ControllerType type, String name, String uuid) {
        if (!enabled) {
            return;
        }
        // uuid is sent under the key "playlistId" next to the name.
        Properties properties = new Properties().putValue("name",name).putValue("playlistId", uuid);
        analytics.screen(null, type.value, properties);
    }

    public void trackWebPageOpened(String urlString) {
        if (!enabled) {
            return;
        }
        Properties properties = new Properties().putValue("Website",urlString);
        // All web pages report one screen named "Browser", and the URL goes in the Website
        // property.
        analytics.screen(null, "Browser", properties);
    }

    // --------------
    // User Identity
    // --------------

    public void trackGeolocation(String countryCode) {
        if (!enabled) {
            return;
        }
        Properties properties = new Properties().putValue("country_code", countryCode);
        analytics.track("Geolocation", properties);
    }

    public void trackUserLoggedIn() {
        if (!enabled) {
            return;
        }
        // Successful log in and sign up go to both Segment and Apsalar. A failed log in goes only
        // to Segment.
        analytics.track("Successful Log In");
        Apsalar.event("Successful Log In");
    }

    public void trackUserFailedLogIn(String username, boolean containsAtSymbol) {
        if (!enabled) {
            return;
        }
        // Sends the entered username along with whether it contains an @ sign.
        Properties properties = new Properties().putValue("username", username).putValue("contains @", containsAtSymbol);
        analytics.track("Failed Log In", properties);
    }

    public void trackUserSignedUp() {
        if (!enabled) {
            return;
        }
        analytics.track("Successful Sign Up");
        Apsalar.event("Successful Sign Up");
    }

    // --------------
    // Display Events
    // --------------

    public void trackDisplayImpression(final String impressionEvent) {
        if (!enabled) {
            return;
        }
        // Invalid or empty pixel strings are dropped before any thread is started.
        if (!StringUtils.isValidNotEmptyString(impressionEvent)) {
            return;
        }

        // Each impression starts its own thread so the network call does not block the caller.
        // Exceptions are caught and logged at warning level with no retry, and success is logged
        // at the same level.
        new Thread() {
            @Override
            public void run() {
                try {
                    application.getNetworkManager().recordPixelTrackingEvent(impressionEvent);
                    Log.w(logTag, "trackDisplayImpression Success " + impressionEvent);
                } catch (Exception ex) {
                    Log.w(logTag, "trackDisplayImpression Failed " + ex.getMessage());
                }
            }
        }.start();
    }

    public void trackClickEvent(final String clickEvent) {
        if (!enabled) {
            return;
        }
        // Same checks and thread-per-event handling as trackDisplayImpression, but the click goes
        // to recordClickEvent.
        if (!StringUtils.isValidNotEmptyString(clickEvent)) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    application.getNetworkManager().recordClickEvent(clickEvent);
                    Log.w(logTag, "trackClick Success " + clickEvent);
                } catch (Exception ex) {
                    Log.w(logTag, "trackClick Failed " + ex.getMessage());
                }
            }
        }.start();
    }


    // --------------
    // Genre Picker
    // --------------

    public enum GenrePickerTab {
        /**
         * actionValue is sent as the GenrePickerTab property when a genre is picked. screenValue
         * is the screen name when the tab is switched.
         */
        Alphabetical("Alphabetical", "Genres alphabetically"),
        Category("Category", "Genre categories");

        public String actionValue;
        public String screenValue;
        GenrePickerTab(String actionValue, String screenValue) {
            this.actionValue = actionValue;
            this.screenValue = screenValue;
        }
    }

    public void trackGenrePickerTabSwitch(GenrePickerTab tab) {
        if (!enabled) {
            return;
        }
        analytics.screen(null, tab.screenValue);
    }

    public void trackGenrePickerClosedWithoutSelection() {
        if (!enabled) {
            return;
        }
        analytics.track("Interacted With Genre Picker", new Properties().putValue("Action", "Closed genre picker without selection"));
    }

    public void trackGenreSelected(String genreName, GenrePickerTab tab) {
        if (!enabled) {
            return;
        }
        // The genre name is passed through unchecked.
        analytics.track("Interacted With Genre Picker", new Properties().putValue("Action", "Selected genre")
                .putValue("GenrePickerTab", tab.actionValue).putValue("Genre", genreName));
    }

    // -------------
    // Playlist
    // -------------

    public enum PlaylistScreen {
        /**
         * Each value is used as the screen name by trackPlaylistScreen.
         */
        ShowedPlaylistOptions("Showed playlist options view"),
        ShowedSoundOptionsView("Showed sound options view"),
        ShowedPlaylistShareView("Showed playlist share view"),
        ShowedSoundShareView("Showed sound share view"),
        ShowedPlaylistSelector("Showed playlist selector");

        public String value;
        PlaylistScreen(String value) {
            this.value = value;
        }
    }

    public void trackPlaylistScreen(PlaylistScreen screen) {
        if (!enabled) {
            return;
        }
        analytics.screen(null, screen.value);
    }

    public enum PlaylistAction {

        /**
         * The three Created Playlist constants share one event name and differ only in the Action
         * property. The other constants use the one-argument constructor, so their secondary value
         * stays null.
         */
        CreatedPlaylist_Started("Created Playlist", "Started"),
        CreatedPlaylist_Canceled("Created Playlist", "Canceled"),
        CreatedPlaylist_Finished("Created Playlist", "Finished"),
        RenamedPlaylist("Rename Playlist"),
        DeletedPlaylist("Delete Playlist"),
        ReorderedPlaylist("Reordered Playlist"),
        MadePlaylistPublic("Made Playlist Public"),
        MadePlaylistPrivate("Made Playlist Private"),
        PlaylistAddTrack("Added song to playlist"),
        PlaylistRemoveTrack("Removed song to playlist");

        public String actionValue;
        @Nullable
        public String secondaryActionValue;
        PlaylistAction(String actionValue) {
            this.actionValue = actionValue;
        }
        PlaylistAction(String actionValue, String secondaryActionValue) {
            this.actionValue = actionValue;
            this.secondaryActionValue = secondaryActionValue;
        }
    }

    public void trackPlaylistAction(PlaylistAction action) {
        if (!enabled) {
            return;
        }
        // A non-null secondary value decides the shape of the event. For example,
        // CreatedPlaylist_Canceled tracks "Created Playlist" with Action "Canceled", while
        // DeletedPlaylist tracks "Delete Playlist" with no properties.
        if (action.secondaryActionValue != null) {
            analytics.track(action.actionValue, new Properties().putValue("Action", action.secondaryActionValue));
        } else {
            analytics.track(action.actionValue);
        }
    }

    //------------------
    // Apptentive Events
    //------------------

    public void userHeartedEvent(Activity context) {
        // The Apptentive methods do not check enabled, so they engage whenever they are called.
        // From the tracking methods above they are reached only when enabled is true.
        Apptentive.engage(context, "user_hearted");
    }

    public void userPlayedSongEvent(Activity context) {
        Apptentive.engage(context, "user_played_track");
    }

    public void landingPageFocusedEvent(Activity context) {
        // Engages the "main_page_focused" point for the given activity.
        Apptentive.engage(context, "main_page_focused");
    }

    public void userEditedProfileEvent(Activity context) {
        Apptentive.engage(context, "user_edited_profile");
    }

    public void createdNewPlaylist(Activity context) {
        // Engages the "created_playlist" point for the given activity, with no enabled check.
        Apptentive.engage(context, "created_playlist");
    }

}
