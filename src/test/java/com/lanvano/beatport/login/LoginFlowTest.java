/*
 * Walks the splash and login screens under Robolectric against the stub server: the country lookup
 * and routing by account, skip, log-in checks, sign-up with live and server checks, password
 * reset, claiming an unclaimed profile, username choice, birthday and opt-in, cancelling, the
 * first-run tour and the developer settings. The private helpers at the end all act on the
 * fragment in LoginActivity's fragment container: shown() finds it, view and edit find fields in
 * it, type sets text on a StyledEditText's inner field, error reads a field's error text, and
 * click idles the main looper so that the app's reaction lands first. Outcomes that need the
 * server are waited for, while checks the form makes locally are asserted right after the click.
 * The stub accounts demo, newbie and claimer each lead to a different route.
 */
package com.lanvano.beatport.login;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.host.HostTest;
import com.lanvano.beatport.host.Views;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.login.LoginFragments.BirthdayFragment;
import com.lanvano.beatport.login.LoginFragments.CreateAccountFragment;
import com.lanvano.beatport.login.LoginFragments.IntroFragment;
import com.lanvano.beatport.login.LoginFragments.LoginFragment;
import com.lanvano.beatport.login.LoginFragments.ResetPasswordFragment;
import com.lanvano.beatport.login.LoginFragments.UnclaimedProfileFragment;
import com.lanvano.beatport.login.LoginFragments.UsernameSelectionFragment;
import com.lanvano.beatport.models.Account;
import com.lanvano.beatport.settings.DevSettingsActivity;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.lanvano.beatport.widgets.IconTextButton;
import com.lanvano.beatport.widgets.StyledEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash routing and every step of the login flow, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends HostTest {

    @Test
    public void splashTakesTheCountryShowsTheUsSplashOnceAndRoutesByAccount() throws Exception {
        // The stub's geolocation answer is set before the launch so that the splash receives US.
        host.server.setCountryCode("US");
        View background = host.launch().findViewById(R.id.background);
        // The splash gives up after 5 s of the host's clock: let the lookup reach the server first.
        for (int i = 0; i < 500 && !host.server.receivedPaths().contains("/accounts/_geolocation"); i++) {
            // Only real time passes here, so the host's clock stays still while the request
            // travels; this is capped at 500 × 20 ms, about 10 s.
            Thread.sleep(20);
        }
        host.await(() -> shown() instanceof IntroFragment);
        assertEquals("US", BeatportApplication.COUNTRY_CODE);
        // With US, the country is stored in the app's static field and the splash background is
        // fully opaque.
        assertEquals(1f, background.getAlpha(), 0.01f);

        BeatportApplication.COUNTRY_CODE = null;
        app.login("newbie", "newbie1234");
        // On the second launch, newbie is signed in and routed to username selection, and the
        // background stays at alpha 0, so the US splash does not appear again.
        View again = host.launch().findViewById(R.id.background);
        host.await(() -> shown() instanceof UsernameSelectionFragment);
        assertEquals(0f, again.getAlpha(), 0.01f);
        // demo is a finished account, so its launch goes straight to the main screen.
        app.login("demo", "demo1234");
        host.launch();
        host.awaitStarted(LandingPageActivity.class);
    }

    @Test
    public void skipStoresTheChoiceAndOpensTheMainScreen() throws Exception {
        openLogin();
        click(R.id.skip_login_button);
        host.awaitStarted(LandingPageActivity.class);
        assertTrue(SharedPreferencesUtils.shouldSkipLoginScreen(app));
        // The choice persists in preferences, so a later launch also skips the login screens.
        host.launch();
        host.awaitStarted(LandingPageActivity.class);
    }

    @Test
    public void logInChecksTheFieldsAndTheCredentials() throws Exception {
        openLogin();
        click(R.id.login_button);
        host.await(() -> shown() instanceof LoginFragment);
        // Both buttons share the id login_button: the first click is the intro's button, which
        // opens the form, and this one is the form's submit; empty fields are rejected locally, so
        // their errors are read at once.
        click(R.id.login_button);
        assertEquals(app.getString(R.string.Account_Login_Need_Username), error(R.id.username));
        assertEquals(app.getString(R.string.Account_Login_Need_Password), error(R.id.password));
        type(R.id.username, "demo");
        type(R.id.password, "wrong");
        click(R.id.login_button);
        // A wrong password is known only from the server's reply, so its failure toast is waited
        // for.
        host.await(() -> app.getString(R.string.Account_Login_Failure).equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.password, "demo1234");
        click(R.id.login_button);
        host.awaitStarted(LandingPageActivity.class);
        assertTrue(BeatportApplication.getAccessManager().isLoggedIn());
    }

    @Test
    public void createAccountChecksFieldsLiveAndOnTheServerThenLogsIn() throws Exception {
        openLogin();
        click(R.id.signup_button);
        host.await(() -> shown() instanceof CreateAccountFragment);
        // Here too the id is shared, by the intro's sign-up button and the form's submit.
        click(R.id.signup_button);
        assertEquals(app.getString(R.string.registration_no_email), error(R.id.email));
        assertEquals(app.getString(R.string.Account_Signup_Need_Password), error(R.id.password));
        assertEquals(app.getString(R.string.Account_Signup_Need_Username), error(R.id.username));
        type(R.id.username, "demo");
        // The taken username is checked live as it is typed, with no button press.
        host.await(() -> app.getString(R.string.Account_Signup_Invalid_Username).equals(error(R.id.username)));
        type(R.id.username, "freshfan");
        type(R.id.password, "fresh1234");
        type(R.id.email, "demo@example.com");
        click(R.id.signup_button);
        // An email already in use is reported only by the server on submit.
        host.await(() -> app.getString(R.string.Account_Signup_Failed_Email_InUse).equals(error(R.id.email)));
        type(R.id.email, "fresh@example.com");
        click(R.id.signup_button);
        host.await(() -> shown() instanceof BirthdayFragment);
        // After sign-up the account is signed in under the new name and the flow moves on to the
        // birthday step.
        assertEquals("freshfan", app.getMyAccountManager().getAccount().username);
    }

    @Test
    public void resetPasswordShowsServerErrorsThenReturnsToLogIn() throws Exception {
        openLogin();
        click(R.id.login_button);
        host.await(() -> shown() instanceof LoginFragment);
        click(R.id.forgot_password_button);
        host.await(() -> shown() instanceof ResetPasswordFragment);
        type(R.id.email, "nobody");
        click(R.id.reset_password_button);
        // This message is a literal string rather than a resource, since it comes from the
        // server's reply.
        host.await(() -> "Enter a valid email address.".equals(error(R.id.email)));
        type(R.id.email, "demo@example.com");
        click(R.id.reset_password_button);
        host.await(() -> shown() instanceof LoginFragment);
        // Views.toast reads the text from the toast's own view, which these success toasts use.
        assertEquals(app.getString(R.string.Account_Password_Reset_Success_Title), Views.toast());
    }

    @Test
    public void claimingTheUnclaimedProfileTakesItsName() throws Exception {
        openLogin();
        logIn("claimer", "claim1234");
        host.await(() -> shown() instanceof UnclaimedProfileFragment);
        // claimer's unclaimed profile offers its name, miravale, as the second username option.
        assertEquals("miravale", ((IconTextButton) view(R.id.second_username_option)).getTextView().getText().toString());
        click(R.id.save_username_button);
        // Saving with no name chosen is refused locally with a toast, so it is checked at once.
        assertEquals(app.getString(R.string.no_name_selected_error), ShadowToast.getTextOfLatestToast());
        click(R.id.second_username_option);
        click(R.id.save_username_button);
        host.awaitStarted(LandingPageActivity.class);
        assertEquals("miravale", app.getMyAccountManager().getAccount().username);
        // Claiming also makes the account public.
        assertTrue(app.getMyAccountManager().getAccount().is_public);
    }

    @Test
    public void aNonPublicAccountChoosesAFreeUsername() throws Exception {
        openLogin();
        logIn("newbie", "newbie1234");
        host.await(() -> shown() instanceof UsernameSelectionFragment);
        // The username field starts out with the account's current name.
        assertEquals("newbie", edit(R.id.username).getEditTextView().getText().toString());
        type(R.id.username, "demo");
        host.await(() -> app.getString(R.string.Account_Signup_Invalid_Username).equals(error(R.id.username)));
        type(R.id.username, "newbeat");
        click(R.id.save_username_button);
        host.await(() -> shown() instanceof BirthdayFragment);
        assertEquals("newbeat", app.getMyAccountManager().getAccount().username);
    }

    @Test
    public void birthdayAndEmailOptInFinishTheFlow() throws Exception {
        openLogin();
        // Creating the account through the login manager skips the sign-up form; LoginActivity
        // then moves to the birthday step.
        app.getLoginManager().createAccount("birdie", "birdie1234", "birdie@example.com");
        host.await(() -> shown() instanceof BirthdayFragment);
        click(R.id.let_me_in);
        host.await(() -> app.getString(R.string.Account_Birthday_Need_Birthday_Title).equals(ShadowToast.getTextOfLatestToast()));
        // A 2020 birthday is too young; 1990 then passes.
        pickBirthday(2020);
        click(R.id.let_me_in);
        host.await(() -> app.getString(R.string.birthday_not_old_enough).equals(ShadowToast.getTextOfLatestToast()));
        pickBirthday(1990);
        // The opt-in toggle sets receive_emails, which is checked below.
        click(R.id.onboarding_opt_in_toggle);
        click(R.id.let_me_in);
        host.awaitStarted(LandingPageActivity.class);
        // The saved birthday reaches the account after the server's reply, hence the wait; month
        // index 4 with day 17 gives "1990-05-17".
        host.await(() -> "1990-05-17".equals(app.getMyAccountManager().getAccount().birthday));
        Account account = app.getMyAccountManager().getAccount();
        assertTrue(account.preferences.receive_emails);
        assertTrue(account.is_public);
    }

    @Test
    public void cancellingTheFlowSignsOutAndReturnsToTheIntro() throws Exception {
        openLogin();
        logIn("newbie", "newbie1234");
        host.await(() -> shown() instanceof UsernameSelectionFragment);
        // Backing out of the username step asks for confirmation in an AlertDialog, and its
        // positive button signs the user out.
        host.current().onBackPressed();
        host.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.await(() -> shown() instanceof IntroFragment);
        assertFalse(BeatportApplication.getAccessManager().isLoggedIn());
    }

    @Test
    public void theFirstRunTourFadesInTheLoginScreenAndEndsOnItsLastPage() throws Exception {
        // The tour is left on here, unlike in openLogin.
        host.open(new Intent(app, LoginActivity.class));
        host.await(() -> shown() instanceof IntroFragment);
        LoginActivity login = (LoginActivity) host.current();
        ViewPager pager = login.getSupportFragmentManager().findFragmentById(R.id.tour_fragment).getView().findViewById(R.id.tour_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // On the third of the four pages, the login content is still hidden at alpha 0.
        pager.setCurrentItem(2, false);
        assertEquals(0f, login.findViewById(R.id.main_content_layout).getAlpha(), 0.01f);
        // Reaching the last page removes the tour fragment, shows the login content fully and
        // clears the tour flag.
        pager.setCurrentItem(3, false);
        host.await(() -> login.getSupportFragmentManager().findFragmentById(R.id.tour_fragment) == null);
        assertEquals(1f, login.findViewById(R.id.main_content_layout).getAlpha(), 0.01f);
        assertFalse(SharedPreferencesUtils.shouldShowTour(app));
    }

    @Test
    public void theSettingsButtonOpensTheDeveloperSettings() throws Exception {
        openLogin().findViewById(R.id.settings_button).performClick();
        host.await(() -> host.current() instanceof DevSettingsActivity);
        // DevSettingsActivity uses a platform PreferenceFragment, so it is found through
        // getFragmentManager rather than the support manager.
        PreferenceFragment settings = (PreferenceFragment) host.current().getFragmentManager().findFragmentById(R.id.main_content_layout);
        // The server preference stores the dummy server's constant as a string, and that is its
        // value here.
        assertEquals(String.valueOf(DevSettingsActivity.API_SERVER_DUMMY),
                ((ListPreference) settings.findPreference(DevSettingsActivity.KEY_PREF_SERVER)).getValue());
        assertTrue(settings.findPreference("pref_local_ip") instanceof EditTextPreference);
        ((CheckBoxPreference) settings.findPreference("pref_alternate_back_icon")).setChecked(true);
        // Checking the box is seen at once through the static reader.
        assertTrue(DevSettingsActivity.isUsingAlternateBackIcon(app));
        assertTrue(settings.findPreference("pref_alternate_genre_header") instanceof CheckBoxPreference);
    }

    private LoginActivity openLogin() throws Exception {
        // Turning the tour off lets the intro show without the tour on top.
        SharedPreferencesUtils.setShouldShowTour(app, false);
        host.open(new Intent(app, LoginActivity.class));
        host.await(() -> shown() instanceof IntroFragment);
        return (LoginActivity) host.current();
    }

    private void logIn(String username, String password) throws Exception {
        // The intro's login button opens the form, whose submit shares that id; callers then wait
        // for the route that the account leads to.
        click(R.id.login_button);
        host.await(() -> shown() instanceof LoginFragment);
        type(R.id.username, username);
        type(R.id.password, password);
        click(R.id.login_button);
    }

    private void pickBirthday(int year) throws Exception {
        click(R.id.onboarding_birthday_selection);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 with day 17 is 17 May.
        picker.updateDate(year, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's date callback reach the fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // This returns null while another activity is current, so the instanceof checks in waits
        // simply fail and keep waiting instead of throwing.
        return host.current() instanceof LoginActivity ? ((LoginActivity) host.current())
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container) : null;
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private StyledEditText edit(int id) {
        return (StyledEditText) view(id);
    }

    private void click(int id) {
        // Unlike Views.click, this clicks exactly the given view, with no climb to a clickable
        // parent, and idles without moving the clock forward.
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        // Live checks such as the username lookup react to this text change.
        edit(id).getEditTextView().setText(text);
    }

    private String error(int id) {
        // Each StyledEditText holds its own error_text_view, which the form's checks write into.
        return ((TextView) view(id).findViewById(R.id.error_text_view)).getText().toString();
    }
}
