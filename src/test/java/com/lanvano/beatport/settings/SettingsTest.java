/*
 * Exercises the settings screen under Robolectric against the stub server, first as a guest and
 * then as the demo user. openSettings launches the app and picks SETTINGS in the side menu.
 * openAsDemo logs in first and also waits for the account section to appear, so most tests start
 * from a loaded, logged-in screen. click performs a click and then steps the host, so any work the
 * click queues has run before the next assertion. dialog finds the dialog fragment tagged with
 * SettingsFragment's simple name, and serverAccount asks the server for the current account, so
 * assertions can check what the server stored rather than the app's local copy.
 */
package com.lanvano.beatport.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.host.HostTest;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.login.LoginActivity;
import com.lanvano.beatport.models.Account;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.MediaPlayerManager;
import com.lanvano.beatport.playback.StreamDebugActivity;
import com.lanvano.beatport.preference.StatsActivity;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.lanvano.beatport.widgets.StyledEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The settings screen (SETTINGS in the side menu) and what it offers, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends HostTest {

    /**
     * A guest sees the login button but no account section, and that button leads to the login
     * screen; the demo user sees the account section filled in and the logout button instead.
     */
    @Test
    public void theAccountSectionShowsOnlyForALoggedInUser() throws Exception {
        SharedPreferencesUtils.setShouldSkipLoginScreen(app, true);
        SettingsFragment guest = openSettings();
        assertEquals(View.GONE, guest.getView().findViewById(R.id.account_section).getVisibility());
        assertEquals(View.VISIBLE, guest.loginButton.getVisibility());
        click(guest.loginButton);
        host.await(() -> host.current() instanceof LoginActivity);

        SettingsFragment user = openAsDemo();
        assertEquals("demo", user.mUsernameButton.getTextView().getText().toString());
        // The birthday shows as month and year only; the stored date behind it is 1990-05-17, as
        // the next test checks.
        assertEquals("May 1990", user.mBirthdayButton.getTextView().getText().toString());
        assertEquals(View.VISIBLE, user.logoutButton.getVisibility());
        assertEquals(View.GONE, user.loginButton.getVisibility());
    }

    @Test
    public void aBirthdayChangeIsPatchedUnlessItMakesAMinor() throws Exception {
        SettingsFragment settings = openAsDemo();
        DatePickerDialog picker = pickBirthday(settings);
        // DatePicker months count from zero, so 4 is May, the month of the stored 1990-05-17.
        assertEquals(4, picker.getDatePicker().getMonth());
        // January 1 five years ago is too young, so the app shows the not-old-enough toast and
        // keeps the old date locally.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 5, 0, 1);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(app.getString(R.string.birthday_not_old_enough), ShadowToast.getTextOfLatestToast());
        assertEquals("1990-05-17", app.getMyAccountManager().getAccount().birthday);

        picker = pickBirthday(settings);
        // Month 2 is March, so the button then shows "March 1991" and the server is patched with
        // 1991-03-09.
        picker.updateDate(1991, 2, 9);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("March 1991", settings.mBirthdayButton.getTextView().getText().toString());
        host.await(() -> "1991-03-09".equals(serverAccount().birthday));
    }

    @Test
    public void aUsernameChangeChecksAvailabilityThenPatches() throws Exception {
        SettingsFragment settings = openAsDemo();
        click(settings.mUsernameButton);
        StyledEditText name = dialog().findViewById(R.id.username);
        name.getEditTextView().setText("raverjo");
        // For "raverjo" the field shows the sign-up invalid-username text; "demo2" clears the
        // error, and only then is OK pressed.
        host.await(() -> app.getString(R.string.Account_Signup_Invalid_Username).equals(error(name)));
        name.getEditTextView().setText("demo2");
        host.await(() -> !name.hasErrors());
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        host.await(() -> "demo2".equals(settings.mUsernameButton.getTextView().getText().toString()));
        // A request for the new name's account path reached the server, and the server's stored
        // username changed with it.
        assertTrue(host.server.receivedPaths().contains("/accounts/demo2"));
        assertEquals("demo2", serverAccount().username);
    }

    @Test
    public void aPasswordChangeShowsTheServersErrorForAWrongOldPassword() throws Exception {
        SettingsFragment settings = openAsDemo();
        click(settings.mPasswordButton);
        Dialog dialog = dialog();
        StyledEditText oldPassword = dialog.findViewById(R.id.current_password);
        StyledEditText newPassword = dialog.findViewById(R.id.new_password);
        oldPassword.getEditTextView().setText("wrong1234");
        newPassword.getEditTextView().setText("fresh5678");
        click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        // A wrong current password leaves the dialog open and shows the server's message under the
        // new-password field.
        host.await(() -> "The current password is not correct.".equals(error(newPassword)));

        oldPassword.getEditTextView().setText("demo1234");
        click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        // With the right password the dialog closes, and logging in with the new password proves
        // that the server stored it.
        host.await(() -> !dialog.isShowing());
        host.loginAs("demo", "fresh5678");
    }

    @Test
    public void disablingTheAccountLogsOutToTheLoginScreen() throws Exception {
        SettingsFragment settings = openAsDemo();
        // Confirming the disable dialog logs out to the login screen; logging in again still
        // works, and the account comes back no longer public.
        click(settings.mDisableAccountButton);
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        host.await(() -> host.current() instanceof LoginActivity);
        assertFalse(BeatportApplication.getAccessManager().isLoggedIn());
        host.loginAs("demo", "demo1234");
        assertFalse(app.getMyAccountManager().getAccount().is_public);
    }

    @Test
    public void loggingOutClearsTheUsersStateAndOpensTheLoginScreen() throws Exception {
        SettingsFragment settings = openAsDemo();
        // Syncing first gives the user hearts to lose, and adding a track gives the queue a row,
        // so each zero below shows that logout cleared something.
        app.getPlaylistHeartingManager().syncWithServerBlocking();
        assertTrue(app.getPlaylistHeartingManager().getHeartCount() > 0);
        BeatportDatabaseProvider.addTrack(app, app.getNetworkManager().makeApiCall("/sounds/1001", Sound.class, true, 0L));
        app.getPlaylistManager().setLastPlaylistName("Road trip");

        click(settings.logoutButton);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        host.await(() -> host.current() instanceof LoginActivity);
        // Logout must clear the access config both in memory and in shared preferences, along with
        // the account, hearts, queue and last playlist name.
        assertNull(BeatportApplication.getAccessManager().getAccessConfig());
        assertNull(SharedPreferencesUtils.getStoredAccessConfig(app));
        assertNull(app.getMyAccountManager().getAccount());
        assertEquals(0, app.getPlaylistHeartingManager().getHeartCount());
        assertEquals(0, BeatportDatabaseProvider.getQueueCount(app));
        assertNull(app.getPlaylistManager().getLastPlaylistName());
    }

    @Test
    public void thePrefetchSwitchDecidesWhetherSoundsArePrefetched() throws Exception {
        SharedPreferencesUtils.setShouldSkipLoginScreen(app, true);
        SettingsFragment settings = openSettings();
        Sound first = app.getNetworkManager().makeApiCall("/sounds/1001", Sound.class, true, 0L);
        Sound second = app.getNetworkManager().makeApiCall("/sounds/1002", Sound.class, true, 0L);
        // The manager is built before the switch is toggled, so the outcome shows the preference
        // is read at each prefetch call.
        MediaPlayerManager players = new MediaPlayerManager(app, app.getNetworkManager());
        assertTrue(settings.mPrefetchSwitch.isChecked());

        // The switch starts on and turning it off is saved at once, so the first sound is
        // prefetched while the switch is off and the second after it is turned back on.
        click(settings.mPrefetchSwitch);
        assertFalse(SharedPreferencesUtils.loadEnablePrefetchSounds(app));
        players.prefetchSound(first);
        click(settings.mPrefetchSwitch);
        players.prefetchSound(second);
        host.await(() -> players.hasPlaybackInterface(second.id));
        // Only the sound prefetched with the switch on gets a playback interface.
        assertFalse(players.hasPlaybackInterface(first.id));
    }

    @Test
    public void theDeveloperToolsRefreshOrSpoilTheTokens() throws Exception {
        SettingsFragment settings = openAsDemo();
        // Refreshing must replace the access token with a different one.
        String token = BeatportApplication.getAccessManager().getAccessConfig().access_token;
        click(settings.getView().findViewById(R.id.refresh_access_token));
        host.await(() -> !token.equals(BeatportApplication.getAccessManager().getAccessConfig().access_token));

        // With only the access token spoiled, the next server call still succeeds and the session
        // stays.
        click(settings.getView().findViewById(R.id.messup_access_token));
        assertEquals("demo", serverAccount().username);
        assertTrue(BeatportApplication.getAccessManager().isLoggedIn());

        // Spoiling both tokens makes the next call throw AccessException and ends the session.
        click(settings.getView().findViewById(R.id.messup_refresh_token));
        click(settings.getView().findViewById(R.id.messup_access_token));
        try {
            serverAccount();
            fail("a spoiled refresh token must end the session");
        } catch (AccessManager.AccessException expected) {
            assertFalse(BeatportApplication.getAccessManager().isLoggedIn());
        }
    }

    @Test
    public void theDebugScreensOpen() throws Exception {
        host.open(new Intent(app, StatsActivity.class));
        assertTrue(((TextView) host.current().findViewById(R.id.request_info)).getText().toString().contains("RequestCount: "));
        // Registers a 180000 ms duration and a 100 ms preparation delay for this stream URL, so
        // Robolectric's media player can prepare it and the debug screen can enable its play
        // button.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtsp://us-central-rtmpingest.streamorigin.com/vod/test_128k.m4a"),
                new ShadowMediaPlayer.MediaInfo(180000, 100));
        host.open(new Intent(app, StreamDebugActivity.class));
        host.await(() -> host.current().findViewById(R.id.play).isEnabled());
    }

    /**
     * Logs in as demo, opens settings and waits until the account section is visible before
     * returning.
     */
    private SettingsFragment openAsDemo() throws Exception {
        host.loginAs("demo", "demo1234");
        SettingsFragment settings = openSettings();
        host.await(() -> settings.getView().findViewById(R.id.account_section).getVisibility() == View.VISIBLE);
        return settings;
    }

    /** Starts the app as from its icon, then picks SETTINGS in the side menu of the main screen. */
    private SettingsFragment openSettings() throws Exception {
        host.launch();
        host.await(() -> host.current() instanceof LandingPageActivity);
        host.pickInSideMenu(host.current(), R.string.settings_header_text);
        // Also waits for the fragment's view, since callers read views from it at once.
        host.await(() -> host.shown() instanceof SettingsFragment && host.shown().getView() != null);
        return (SettingsFragment) host.shown();
    }

    /**
     * Clicks the birthday button and returns the date picker it opened, taken as the latest dialog
     * shown.
     */
    private DatePickerDialog pickBirthday(SettingsFragment settings) throws Exception {
        click(settings.mBirthdayButton);
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Fetches /accounts/_me from the server, so checks see the server's stored account; a failed
     * authorization surfaces as AccessException, which the token test expects.
     */
    private Account serverAccount() throws Exception {
        return app.getNetworkManager().makeApiCall("/accounts/_me", Account.class, true, 0L);
    }

    /**
     * The settings dialogs are found through the fragment manager under the tag of
     * SettingsFragment's simple name.
     */
    private Dialog dialog() {
        return ((DialogFragment) ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.class.getSimpleName())).getDialog();
    }

    /**
     * Reads the text of the field's error view.
     */
    private static String error(StyledEditText field) {
        return ((TextView) field.findViewById(R.id.error_text_view)).getText().toString();
    }

    private void click(View view) throws Exception {
        view.performClick();
        host.step();
    }
}
