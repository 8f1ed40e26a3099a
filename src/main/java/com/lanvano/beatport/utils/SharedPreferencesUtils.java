/*
 * Reads and writes app settings and cached objects in one private SharedPreferences file, each
 * value under a fixed or caller-supplied string key. Access credentials are stored as four
 * separate entries and rebuilt into an AccessConfig only when both tokens are non-empty. Objects
 * such as the account and the selected genre are stored as JSON strings through the app's Gson and
 * parsed back on load; malformed JSON yields null. Every write uses apply(), which returns before
 * the data reaches disk, except clearAccessConfig, which uses commit() and reports whether it
 * succeeded.
 */
package com.lanvano.beatport.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanvano.beatport.api.BeatportGson;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.AccessConfig;
import com.lanvano.beatport.models.Account;
import com.lanvano.beatport.models.Genre;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

public class SharedPreferencesUtils {
    private static final String PREFS_NAME = "Beatport Android Shared Preferences";
    private static final String ACCESS_TOKEN_KEY = "ACCESS_CONFIG_ACCESS_TOKEN";
    private static final String REFRESH_TOKEN_KEY = "ACCESS_CONFIG_REFRESH_TOKEN";
    private static final String EXPIRES_IN_KEY = "ACCESS_CONFIG_EXPIRES_IN";
    private static final String EXPIRES_AT_KEY = "ACCESS_CONFIG_EXPIRES_AT";
    private static final String USER_FAN_ACCOUNT_KEY = "USER_FAN_ACCOUNT";
    private static final String USER_FAN_ACCOUNT_CLEAR_KEY = "USER_FAN_ACCOUNT";
    private static final String HAS_SHOWN_LABEL_PROFILE_MESSAGE_KEY = "HAS_SHOWN_LABEL_AND_ARTIST_PROFILE_MESSAGE";
    private static final String HAS_SHOWN_TMOBILE_SPLASH_KEY = "HAS_SHOWN_TMOBILE_SPLASH_PAGE";
    private static final String SHOW_TOUR_KEY = "SHOW_TOUR";
    private static final String SELECTED_GENRE_KEY = "SELECTED_GENRE";
    private static final String ANONYMOUS_USAGE_KEY = "IS_ANONYMOUS_USAGE";
    private static final String PLAYBACK_REPEAT_KEY = "PLAYBACK_CONFIG_REPEAT";
    private static final String PLAYBACK_SHUFFLE_KEY = "PLAYBACK_CONFIG_SHUFFLE";

    private static final String PREFETCH_SOUNDS_KEY = "ENABLE_PREFETCH_SOUNDS";

    private static String TAG = SharedPreferencesUtils.class.getSimpleName();

    /**
     * Returns null unless both token strings are non-empty. A missing expires_in comes back as ""
     * and a missing expiry value as 0.
     */
    public static AccessConfig getStoredAccessConfig(Context context) {
        SharedPreferences sharedPrefs = getPreferences(context);
        String storedAccessToken = sharedPrefs.getString(ACCESS_TOKEN_KEY, "");
        String storedRefreshToken = sharedPrefs.getString(REFRESH_TOKEN_KEY, "");
        String expiresIn = sharedPrefs.getString(EXPIRES_IN_KEY,"");
        long expiresAtInMillis = sharedPrefs.getLong(EXPIRES_AT_KEY, 0);
        AccessConfig accessConfig = null;
        if (storedAccessToken != null && !storedAccessToken.isEmpty() && storedRefreshToken != null && !storedRefreshToken.isEmpty()) {
            accessConfig = new AccessConfig();
            accessConfig.access_token = storedAccessToken;
            accessConfig.refresh_token = storedRefreshToken;
            accessConfig.expires_in = expiresIn;
            // Restores the stored long expiry value as written by storeAccessConfig.
            accessConfig.mExpiresAt = expiresAtInMillis;
            Log.d(TAG, "Returning access config");
        } else {
            Log.d(TAG, "no access config is stored");
        }

        return accessConfig;
    }

    /**
     * accessConfig must be non-null. A null token is treated like removing that key, so a later
     * load returns null. After apply(), reads from these preferences see the new values at once,
     * even before the disk write finishes.
     */
    public static void storeAccessConfig(Context context, AccessConfig accessConfig) {

        SharedPreferences sharedPrefs = getPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(ACCESS_TOKEN_KEY, accessConfig.access_token);
        editor.putString(REFRESH_TOKEN_KEY, accessConfig.refresh_token);
        editor.putString(EXPIRES_IN_KEY, accessConfig.expires_in);
        editor.putLong(EXPIRES_AT_KEY, accessConfig.mExpiresAt);
        editor.apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        // Each method goes through this call, so all keys share one file that is private to the
        // app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean clearAccessConfig(Context context) {

        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Removes exactly the four keys that storeAccessConfig writes, so getStoredAccessConfig
        // returns null afterwards.
        editor.remove(ACCESS_TOKEN_KEY);
        editor.remove(REFRESH_TOKEN_KEY);
        editor.remove(EXPIRES_AT_KEY);
        editor.remove(EXPIRES_IN_KEY);

        // commit is synchronous, so the removal has completed when this returns
        return editor.commit();
    }

    public static void clearSessionData(Context context) {
        // Resets only the profile-message flag; tokens, the account and the other flags stay in
        // place.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove(HAS_SHOWN_LABEL_PROFILE_MESSAGE_KEY);
        editor.apply();
    }


    public static void saveUserAccount(Context context, Account account) {
        // The account is stored as JSON, and getUserAccount returns null while nothing is stored
        // or the JSON cannot be parsed.
        SharedPreferencesUtils.saveObject(context, USER_FAN_ACCOUNT_KEY, account);
    }

    public static Account getUserAccount(Context context) {
        return SharedPreferencesUtils.loadObject(context, USER_FAN_ACCOUNT_KEY, Account.class);
    }

    public static void saveSelectedGenre(Context context, Genre genre) {
        saveObject(context, SELECTED_GENRE_KEY, genre);
    }

    /**
     * Returns existing stored selected genre, or null.
     */
    public static Genre getSelectedGenre(Context context) {
        return (Genre)loadObject(context, SELECTED_GENRE_KEY, Genre.class);
    }

    public static boolean shouldSkipLoginScreen(Context context) {
        // Defaults to false, so the login screen is shown until this flag has been set.
        return getPreferences(context).getBoolean(ANONYMOUS_USAGE_KEY, false);
    }

    public static void setShouldSkipLoginScreen(Context context, boolean yesNo) {
        getPreferences(context).edit().putBoolean(ANONYMOUS_USAGE_KEY, yesNo).apply();
    }

    public static void clearSelectedGenre(Context context){
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove(SELECTED_GENRE_KEY);
        editor.apply();
    }

    public static void clearAccountInfo(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove(USER_FAN_ACCOUNT_KEY);
        editor.remove(USER_FAN_ACCOUNT_CLEAR_KEY);
        editor.apply();
    }

    public static <T> void saveObject(Context context, String key, T obj) {
        // A new Gson is created on each call; a null obj is written as the JSON text null, which
        // loads back as null.
        Gson gson = BeatportGson.createGson(context);
        getPreferences(context).edit().putString(key, gson.toJson(obj)).apply();
    }


    public static <T> T loadObject(Context context, String key, Type type) {
        Gson gson = BeatportGson.createGson(context);
        SharedPreferences preferences = getPreferences(context);
        T obj;
        try {
            // A missing key reads as "", which Gson parses to null. The unchecked cast means that
            // a type not matching T fails only at the caller's assignment. Only JsonParseException
            // is caught; other exceptions propagate.
            obj = (T)gson.fromJson(preferences.getString(key, ""), type);
        } catch (JsonParseException e) {
            Log.d(TAG, "Loading Object(" + key + ") failed " + e);
            obj = null;
        }
        return obj;
    }

    public static void deleteObject(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    public static boolean shouldShowTour(Context context) {
        // Defaults to true, so the tour is shown until it is turned off.
        return getPreferences(context).getBoolean(SHOW_TOUR_KEY, true);
    }

    public static void setShouldShowTour(Context context, boolean yes) {
        getPreferences(context).edit().putBoolean(SHOW_TOUR_KEY, yes).apply();
    }

    public static boolean hasShownLabelAndArtistProfileMessage(Context context) {
        return getPreferences(context).getBoolean(HAS_SHOWN_LABEL_PROFILE_MESSAGE_KEY, false);
    }

    public static void setHasShownLabelAndArtistProfileMessage(Context context, boolean yesNo) {
        getPreferences(context).edit().putBoolean(HAS_SHOWN_LABEL_PROFILE_MESSAGE_KEY, yesNo).apply();
    }

    public static boolean hasShownTMobileSplashPage(Context context) {
        // The splash-page flag defaults to false until it is set.
        return getPreferences(context).getBoolean(HAS_SHOWN_TMOBILE_SPLASH_KEY, false);
    }

    public static void setHasShownTMobileSplashPage(Context context, boolean yesNo) {
        getPreferences(context).edit().putBoolean(HAS_SHOWN_TMOBILE_SPLASH_KEY, yesNo).apply();
    }

    public static void savePlaybackConfig(Context context, boolean repeat, boolean shuffle) {
        // Both flags are written in one edit, so they are saved together.
        getPreferences(context).edit()
                .putBoolean(PLAYBACK_REPEAT_KEY, repeat)
                .putBoolean(PLAYBACK_SHUFFLE_KEY, shuffle).apply();
    }

    public static boolean loadPlaybackConfigRepeat(Context context) {
        return getPreferences(context).getBoolean(PLAYBACK_REPEAT_KEY, false);
    }

    public static boolean loadPlaybackConfigShuffle(Context context) {
        return getPreferences(context).getBoolean(PLAYBACK_SHUFFLE_KEY, false);
    }


    /**
     * Date Storage Support
     */

    public static void saveDate(Context context, String date_key, Date date) {
        // Stored in the API date string format, so loadDate can parse it back with the matching
        // DateUtils method.
        getPreferences(context).edit().putString(date_key, DateUtils.getApiStringFromDate(date)).apply();
    }

    public static Date loadDate(Context context, String date_key) {
        // A missing key, an empty string or an unparsable value all yield null; a parse failure is
        // only logged.
        String date_string = getPreferences(context).getString(date_key, null);
        Date date = null;
        if (StringUtils.isValidNotEmptyString(date_string)) {
            try {
                date = DateUtils.getDateFromApiString(date_string);
            } catch (ParseException e) {
                Log.d(TAG, "Date string for " + date_key + " is Invalid");
            }
        }
        return date;
    }

    public static void clearDate(Context context, String date_key) {
        getPreferences(context).edit().remove(date_key).apply();
    }

    /**
     * Current Play Session Support
     */

    public static void clearCurrentPlaySession(Context context, String current_play_session_key) {
        // The key is supplied by the caller, and only that one entry is removed.
        getPreferences(context).edit().remove(current_play_session_key).apply();
    }

    /**
     * Support for "Pre-Fetch Sound" Settings
     */
    public static void setEnablePrefetchSounds(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(PREFETCH_SOUNDS_KEY, enabled).apply();
    }

    public static boolean loadEnablePrefetchSounds(Context context) {
        // Enabled by default unless set to false.
        return getPreferences(context).getBoolean(PREFETCH_SOUNDS_KEY, true);
    }

}
