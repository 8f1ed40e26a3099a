/*
 * Exercises the app's network layer against the stub server: a failed and then a successful login,
 * a token refresh after the server expires tokens, a typed error body carried by NetworkException,
 * and pointing the API base at this machine through the developer settings. The tests call the
 * app's managers directly and confirm each effect through stored preferences, returned values or
 * the paths the stub server received.
 */
package com.lanvano.beatport.api;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.host.HostTest;
import com.lanvano.beatport.login.BeatportLoginException;
import com.lanvano.beatport.login.LoginManager;
import com.lanvano.beatport.models.AccessConfig;
import com.lanvano.beatport.settings.DevSettingsActivity;
import com.lanvano.beatport.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Issue 3: the app's API layer against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest extends HostTest {

    @Test
    public void loginStoresTokenAndLoadsAccountOrReportsFailure() throws Exception {
        try {
            // The wrong password must raise BeatportLoginException, and fail() catches a login
            // that returns normally instead.
            app.login("demo", "wrong-password");
            fail();
        } catch (BeatportLoginException e) {
            assertEquals(app.getString(R.string.Account_Login_Failure), e.getMessage());
            assertEquals(BeatportLoginException.ErrorType.ERROR, e.getmErrorType());
        }
        // The failed attempt must leave no session, so the successful login below starts logged
        // out.
        assertFalse(BeatportApplication.getAccessManager().isLoggedIn());

        app.login("demo", "demo1234");
        // The token kept in shared preferences must equal the one held in memory, and its expiry
        // must lie ahead of now.
        AccessConfig stored = SharedPreferencesUtils.getStoredAccessConfig(app);
        assertEquals(BeatportApplication.getAccessManager().getAccessConfig().access_token, stored.access_token);
        assertTrue(stored.getExpiresAt() > System.currentTimeMillis());
        assertEquals("demo", app.getMyAccountManager().getAccount().username);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        app.login("demo", "demo1234");
        String oldToken = BeatportApplication.getAccessManager().getAccessConfig().access_token;
        // After the server invalidates its tokens, loadAccount must be rejected once, refresh the
        // token and retry, still returning demo's account.
        host.server.expireAccessTokens();

        assertEquals("demo", app.getMyAccountManager().loadAccount().username);
        assertNotEquals(oldToken, BeatportApplication.getAccessManager().getAccessConfig().access_token);
        // Exactly two token requests are expected: one from the login and one from the refresh, so
        // a retry that refreshed again would give three.
        assertEquals(2, host.server.receivedPaths().stream().filter(p -> p.startsWith("/oauth/token")).count());
    }

    @Test
    public void typedErrorBodyReachesNetworkException() throws Exception {
        try {
            // The username demo already exists, so the server answers 400, and the exception
            // carries the body parsed as LoginManager.SignUpError.
            app.getNetworkManager().createFanAccount("demo", "abc", "demo@example.com");
            fail();
        } catch (NetworkException e) {
            assertEquals(400, e.code);
            LoginManager.SignUpError error = (LoginManager.SignUpError) e.getError();
            assertArrayEquals(new String[]{"A user with that username already exists."}, error.username);
            // Only the number of password messages is checked, not their wording.
            assertEquals(1, error.password.length);
        }
    }

    @Test
    public void localIpSettingPointsTheAppAtThisMachine() throws Exception {
        host.open(new Intent(app, DevSettingsActivity.class));
        PreferenceFragment settings = (PreferenceFragment) host.current().getFragmentManager()
                .findFragmentById(R.id.main_content_layout);
        ((ListPreference) settings.findPreference("pref_syncConnectionType"))
                .setValue(String.valueOf(DevSettingsActivity.API_SERVER_PRODUCTION));
        ((EditTextPreference) settings.findPreference("pref_local_ip"))
                .setText(host.server.baseUrl().replace("http://", "") + "/");

        // With the production connection type chosen and the local IP set to the stub's address
        // without its scheme and with a trailing slash, the username check must reach the stub,
        // which reports demo as taken.
        assertEquals(NetworkManager.UsernameAvailable.NO, app.getNetworkManager().isUsernameAvailable("demo"));
        assertTrue(host.server.receivedPaths().contains("/accounts/demo"));
    }
}
