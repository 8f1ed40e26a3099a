/*
 * Developer settings screen. It shows a PreferenceFragment inflated from R.xml.preferences, and
 * static helpers read and write the same default SharedPreferences. The helpers select which API
 * server is used, set the dummy base URLs, and read the local IP and two appearance flags.
 */
package com.lanvano.beatport.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.lanvano.beatport.R;
import com.lanvano.beatport.api.BeatportApi;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DevSettingsActivity extends Activity {

    /**
     * Server choices are stored in preferences as decimal strings ("0", "1" or "2"), not as ints.
     */
    public static final int API_SERVER_STAGING = 0;
    public static final int API_SERVER_PRODUCTION = 1;
    public static final int API_SERVER_DUMMY = 2;

    protected static final String KEY_PREF_ALTERNATE_BACK_ICON = "pref_alternate_back_icon";
    private static final String KEY_PREF_ALTERNATE_GENRE_HEADER = "pref_alternate_genre_header";
    protected static final String KEY_PREF_LOCAL_IP = "pref_local_ip";

    public static void openSettings(Context context) {
        context.startActivity(new Intent(context, DevSettingsActivity.class));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Fonts are applied by wrapping the base context with Calligraphy before the activity uses
        // it.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // Replaces rather than adds, so the container holds only this fragment.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content_layout, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences);
        }
    }

    public static final String KEY_PREF_SERVER = "pref_syncConnectionType";

    public enum ApiServer {
        Staging, Local, DummyData
    }

    /**
     * Defaults to production ("1") when nothing is stored. parseInt throws NumberFormatException
     * if the stored string is not an integer.
     */
    public static int getServer(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PREF_SERVER, String.valueOf(API_SERVER_PRODUCTION)));
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public static boolean setServer(Context context, int server) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(KEY_PREF_SERVER, String.valueOf(server)).commit();
    }

    /**
     * Persists the dummy server choice. The URL goes only into a static field on BeatportApi, so
     * it lasts only as long as the process.
     */
    public static void setupDummyServerUrl(Context context, String url) {
        setServer(context, API_SERVER_DUMMY);
        BeatportApi.DUMMY_BASE_URL = url;
    }

    public static void setupDummySearchServerUrl(Context context, String url) {
        setServer(context, API_SERVER_DUMMY);
        BeatportApi.DUMMY_SEARCH_BASE_URL = url;
    }

    public static void setupAmazonSearchServerUrl(Context context, String url) {
        setServer(context, API_SERVER_DUMMY);
        BeatportApi.DUMMY_AMAZON_BASE_URL = url;
    }

    /**
     * Returns an empty string when no local IP has been set.
     */
    public static String getLocalBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(DevSettingsActivity.KEY_PREF_LOCAL_IP,
                "");
    }

    /**
     * Both flags default to false when unset.
     */
    public static boolean isUsingAlternateBackIcon(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(DevSettingsActivity.KEY_PREF_ALTERNATE_BACK_ICON, false);
    }

    public static boolean isUsingAlternateGenreHeader(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_PREF_ALTERNATE_GENRE_HEADER, false);
    }
}
