package com.lanvano.beatport.login;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Account;
import com.lanvano.beatport.models.Fan;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * A class responsible for keeping track of the login state.
 *
 * Flow: There are three entry points: CreateAccount, Intro, & Login
 * CreateAccount transitions into Birthday on success.
 *
 * if Intro,
 * LogIn, ForgotPassword, & SkipLogin are simple transition states.
 *
 * A successful login transitions to the next incomplete step of the account
 * (unclaimed profile, username selection, birthday) or to finished.
 */
public class LoginManager {

    private static final String TAG = LoginManager.class.getSimpleName();

    private BeatportApplication application;
    /**
     * Held weakly so an activity that registers itself is not kept alive by this manager; once it
     * is collected, state changes and errors are dropped silently.
     */
    private WeakReference<StateListener> listener;

    private LoginState state;

    /**
     * Runs reset() at once, so the state is never null after construction and may already be past
     * Intro if an account is cached and the session is logged in.
     */
    public LoginManager(BeatportApplication application) {
        this.application = application;
        reset();
    }


    /**
     * The three entry states are left as they are. Any state in the middle of a flow, such as
     * Birthday or UnclaimedProfile, falls back to Intro and is re-evaluated against the cached
     * account.
     */
    public void resetToSafeState() {
        if (state != LoginState.CreateAccount && state != LoginState.Login && state != LoginState.Intro) {
            reset();
        }
    }

    public void reset() {
        reset(null);
    }

    /**
     * Always passes through Intro first, so the listener sees Intro before any requested entry
     * state. Only CreateAccount, Login, Intro or null are accepted; any other state throws after
     * Intro has already been set and notified.
     */
    public void reset(@Nullable LoginState state) {
        setState(LoginState.Intro, false);

        if (state != null && state != LoginState.Intro) {
            if (state == LoginState.CreateAccount || state == LoginState.Login) {
                setState(state,false);
            } else {
                throw new RuntimeException("That is not a valid reset state to reset to, CREATEACCOUNT & LOGIN");
            }
        }

        // Both conditions are needed because advanceState() dereferences the account without a
        // null check. A logged-in session with no cached account stays on the entry state.
        if (application.getMyAccountManager().getAccount() != null && BeatportApplication.getAccessManager().isLoggedIn()) {
            // Already logged in, just finish the login flow.
            advanceState();
        }
    }

    public void loginSelected() {
        setState(LoginState.Login, true);
    }

    public void createAccountSelected() {
        setState(LoginState.CreateAccount, true);
    }

    public void skipLoginSelected() {
        setState(LoginState.SkipLogin, true);
    }

    public void forgotPasswordSelected() {
        setState(LoginState.ResetPassword, true);
    }

    public void backToLoginSelected() {
        setState(LoginState.Login, true);
    }

    /**
     * Calling this method means the user has revoked access while logging in.
     */
    public void cancelLogin() {
        // Clear any credentials that may be saved from login.
        BeatportApplication.getAccessManager().revokeAccess();

        // Reset login state to intro.
        setState(LoginState.Intro, false);
    }

    public LoginState getState() {
        return state;
    }

    /**
     * Updates the state before notifying, so a listener that calls getState() inside onStateChange
     * already sees the new value.
     */
    private void setState(LoginState newState, boolean animated) {
        state = newState;
        if (listener != null) {
            StateListener l = listener.get();
            if (l != null) {
                l.onStateChange(newState, animated);
            }
        }
    }

    /**
     * Shortcut for the common case where the alert should return the user to the same screen the
     * request was started from.
     */
    private void reportError(LoginState expectedState, Error error) {
        dispatchError(expectedState, expectedState, error);
    }

    /**
     * Dispatch an error to the delegate and do any necessary transitions.
     *
     * @param expectedState The expected state of the user.  If state has changed, we ignore the error
     *                      so the user doesn't get interrupted.
     * @param nextState This is the state you should be taken to when the alert is dismissed, often times its the state you are currently in.
     * @param error the error object
     */
    private void dispatchError(LoginState expectedState, LoginState nextState, Error error) {
        if (listener != null) {
            LoginManager.StateListener l = listener.get();
            if (l != null) {
                // The async tasks report errors after a network round trip. Comparing against the
                // state captured at launch drops the error if the user moved on, for example by
                // pressing back, while the request was running.
                if (expectedState == getState()) {
                    // Make sure someone didn't change your state while you were presenting an alert to go back to.
                    l.onError(nextState, error);
                } else {
                    Log.d(TAG, "Ignoring error (" + error.message + "): user changed state");

                }
            }
        }
    }

    /**
     * Order matters: an unclaimed profile is resolved before username selection, and both come
     * before the birthday check. The account is assumed non-null here, and callers must guarantee
     * this.
     */
    private void advanceState() {
        Account account = application.getMyAccountManager().getAccount();
        if (account.unclaimed_profile != null) {
            setState(LoginState.UnclaimedProfile, false);
        } else if (!account.isPublic()) {
            setState(LoginState.UsernameSelection, false);
        } else if (account.birthday == null || account.isMinor()) {
            setState(LoginState.Birthday, false);
        } else {
            // The user is logged in and already has a valid birthday.
            setState(LoginState.Finished, false);
        }
    }

    /**
     * Set the user's birthday, opt in status, public status and advance to the next login screen.
     *
     * @param year The year.
     * @param month The month.
     * @param day The day.
     * @param canEmail Whether the user accepts e-mails.
     */
    public void saveBirthday(final int year, final int month, final int day, final boolean canEmail) {
        // Runs on a background thread. The result string is an error message, or null on success,
        // and it is delivered to onPostExecute on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                Account account = application.getMyAccountManager().getAccount();
                // A missing cached account is treated as a lost session. Credentials are revoked
                // before the signed-out error is shown.
                if (account == null) {
                    BeatportApplication.getAccessManager().revokeAccess();
                    return application.getString(R.string.signed_out_error);
                }
                // The local account is changed before validation. If the checks below fail, the
                // cached object still holds the new birthday, email preference and public flag.
                account.setBirthday(year, month, day);
                account.preferences.receive_emails = canEmail;
                account.is_public = true; // Make the user public.
                try {
                    // Integer.MIN_VALUE marks a field the user left unset. This check comes after
                    // setBirthday has already been called with those values.
                    if (year == Integer.MIN_VALUE ||month == Integer.MIN_VALUE || day == Integer.MIN_VALUE) {
                        return application.getString(R.string.Account_Birthday_Need_Birthday_Title);
                    } else if (account.isMinor()) {
                        return application.getString(R.string.birthday_not_old_enough);
                    }
                    Account returned = application.getNetworkManager().patchAccount(account);
                    // Success requires the server to echo back the birthday, email preference and
                    // public flag. A response that silently drops any of them is reported as
                    // invalid info. The birthday comparison assumes the returned birthday is
                    // non-null.
                    if (returned == null || !returned.birthday.equals(account.birthday)|| returned.preferences.receive_emails !=account.preferences.receive_emails || !returned.is_public){
                        return application.getString(R.string.invalid_info_error);
                    } else {
                        // Succeeded.
                        application.getMyAccountManager().updateAccountData(returned, false);
                    }
                } catch (AccessManager.AccessException | NetworkException | IOException e){
                    return application.getString(R.string.Notification_ErrorTitle);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String errorMessage) {
                onBirthdaySaved(errorMessage);
            }

            protected void onBirthdaySaved(String errorMessage) {
                if (errorMessage == null) {
                    // Goes straight to Finished without calling advanceState(), because the
                    // birthday is the last step of the flow.
                    setState(LoginState.Finished, false);
                } else {
                    reportError(LoginState.Birthday, new Error(errorMessage));
                }
            }

        }.execute();
    }

    /**
     * Run the create account flow.
     *
     * @param username Username of user
     * @param password Password user entered
     * @param email Email the user entered.
     */
    public void createAccount(final String username, final String password, final String email) {
        // The three flags are written on the background thread and read in onPostExecute.
        // AsyncTask guarantees this ordering, so no synchronisation is needed.
        new AsyncTask<Void, Void, Void>(){

            private SignUpError signUpError = null;
            private boolean isLoginRequired = false;
            private boolean didCreateAccount = false;

            @Override
            protected Void doInBackground(Void... params) {
                // Every validation below runs before returning, so the user sees all missing or
                // short fields at once rather than one at a time.
                try{
                    boolean hasPassword = password!=null && !password.isEmpty();
                    boolean hasUsername = username!=null && !username.isEmpty();
                    boolean hasEmail = email != null && !email.isEmpty();

                    if (!hasPassword) {
                        if(signUpError == null){
                            signUpError = new SignUpError();
                        }
                        signUpError.password = new String[]{application.getString(R.string.Account_Signup_Need_Password)};
                    } else if(password.length() < application.getResources().getInteger(R.integer.password_min)){
                        if(signUpError == null){
                            signUpError = new SignUpError();
                        }
                        signUpError.password = new String[]{String.format(application.getString(R.string.Account_Signup_Password_Too_Short_Format), application.getResources().getInteger(R.integer.password_min))};
                    }

                    if (!hasUsername) {
                        if(signUpError == null){
                            signUpError = new SignUpError();
                        }
                        signUpError.username = new String[]{application.getString(R.string.Account_Signup_Need_Username)};
                    } else if(username.length() < application.getResources().getInteger(R.integer.username_min)){
                        if(signUpError == null){
                            signUpError = new SignUpError();
                        }
                        signUpError.username = new String[]{application.getString(R.string.Account_Signup_Username_Too_Short)};
                    }

                    if(!hasEmail){
                        if(signUpError == null){
                            signUpError = new SignUpError();
                        }
                        signUpError.email = new String[]{application.getString(R.string.registration_no_email)};
                    }

                    if (signUpError != null) {
                        return null;
                    }

                    // A created account is followed by an immediate login with the same password.
                    // didCreateAccount becomes true only if both the creation and the login
                    // succeed.
                    Fan newFan = application.getNetworkManager().createFanAccount(username, password, email);

                    if (newFan != null && newFan.username != null) {
                        application.login(newFan.username, password);
                        didCreateAccount = true;
                    }
                } catch(IOException | AccessManager.AccessException e){
                    e.printStackTrace();
                } catch (NetworkException exception) {
                    if(exception.getError() != null) {
                        // A cast, not an instanceof check: the server error for this call is
                        // assumed to be a SignUpError, so field-level messages can be shown next
                        // to their inputs.
                        signUpError = (SignUpError) exception.getError();
                    }
                } catch (BeatportLoginException e) {
                    // GET_ACCOUNT_ERROR means the account exists but could not be loaded after
                    // login. The user is sent to Login to retry, not shown a sign-up error.
                    if (e.getmErrorType() == BeatportLoginException.ErrorType.GET_ACCOUNT_ERROR) {
                        isLoginRequired = true;
                    } else {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onCreateAccountFinished(aVoid);
            }

            protected void onCreateAccountFinished(Void aVoid) {
                // Outcomes are checked in priority order. A plain IOException or AccessException
                // leaves every flag unset and falls through to the generic error.
                if (didCreateAccount) {
                    setState(LoginState.Birthday,false);
                    AnalyticsManager.getInstance().trackUserSignedUp();

                } else if (signUpError != null) {
                    reportError(LoginState.CreateAccount, signUpError);

                } else if (isLoginRequired) {
                    // Unlike the other errors, dismissing this alert takes the user to Login
                    // instead of back to CreateAccount.
                    dispatchError(LoginState.CreateAccount, LoginState.Login,
                            new Error(application.getString(R.string.login_to_continue)));

                } else {
                    // If an error was never captured.  Just show a generic "something went wrong".
                    reportError(LoginState.CreateAccount,
                            new Error(application.getString(R.string.AlertView_SignupErrorTitle)));
                }
            }
        }.execute();
    }



    /**
     * A simple holder for sign up errors.
     */
    public static class SignUpError extends Error {

        public String detail;
        public String[] email;
        public String[] username;
        public String[] password;

        public SignUpError(String detail) {
            super(detail);
            this.detail = detail;
        }

        /**
         * A detail-free error used to collect per-field validation messages. Its message is null.
         */
        public SignUpError() {
            super(null);
        }

        @Override
        public String toString() {
            StringBuilder errorString = new StringBuilder();
            if (detail != null) {
                errorString.append(detail);
            }

            if (email != null) {
                // Appends the arrays themselves, so the output contains array identity strings,
                // not the field messages.
                errorString.append(email);
            }

            if (username != null) {
                errorString.append(username);
            }

            if (password != null) {
                errorString.append(password);
            }

            return errorString.toString();
        }
    }

    /**
     * Login with username/password
     *
     * Transition to next state
     * @param username
     * @param password
     */
    public void login(final String username, final String password) {
        // Only BeatportLoginException is returned as an error. Any other exception thrown by login
        // propagates out of the background thread.
        new AsyncTask<Void, Void, BeatportLoginException>(){
            @Override
            protected BeatportLoginException doInBackground(Void... voids) {
                BeatportLoginException error = null;
                try {
                    application.login(username, password);
                } catch (BeatportLoginException exception) {
                    error = exception;
                }
                return error;
            }

            @Override
            protected void onPostExecute(BeatportLoginException aVoid) {
                onLoginResult(aVoid);
            }

            protected void onLoginResult(BeatportLoginException error) {
                if (error != null) {
                    reportError(LoginState.Login, new BeatportLoginError(error));
                    // Assumes username is non-null. The "@" test records whether the user tried to
                    // log in with an email address rather than a username.
                    AnalyticsManager.getInstance().trackUserFailedLogIn(username, username.contains("@"));
                } else {
                    advanceState();
                    AnalyticsManager.getInstance().trackUserLoggedIn();

                }
            }
        }.execute();
    }

    /**
     * Error wrapping a login exception, using its message.
     */
    public static class BeatportLoginError extends Error {

        public BeatportLoginException exception;

        public BeatportLoginError(BeatportLoginException exception) {
            super(exception.getMessage());
            this.exception = exception;
        }
    }

    /**
     * Simple error class for LoginManager.
     */
    public static class Error {
        public String message;

        public Error(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }

    /**
     * Listener for state changes.
     *
     * After a user selects an action, the state change listener is called.
     * After a network request is issued, the error or success state change listener (transition) is called.
     */
    public interface StateListener {
        void onError(LoginState nextState, Error error);

        void onStateChange(LoginState state, boolean animated);
    }


    /**
     * Package-private, so only classes in this package can name the states passed to listeners.
     */
    enum LoginState {
        CreateAccount,
        Intro,
        // Standard Login.
        Login,

        SkipLogin,

        // If birthday not set or they are not old enough.
        Birthday,

        // If a user forgot their password.
        ResetPassword,

        // If the account still has an unclaimed profile.
        UnclaimedProfile,

        // If the account is not public yet and needs a username.
        UsernameSelection,

        Finished
    }


    /**
     * Sets a listener for the login state.
     * The listener is held through a weak reference.
     *
     * @param listener The listener
     */
    public void setListener(StateListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Reset password for the email specified.
     */
    public void resetPassword(final String email){
        new AsyncTask<Void, Void, SignUpError>(){
            // Resolved when the task is created, on the calling thread, so the background thread
            // only reads a ready string.
            private final String failureTitle = application.getResources().getString(R.string.Account_Password_Reset_Failure_Title);
            @Override
            protected SignUpError doInBackground(Void... voids) {
                SignUpError error = null;
                try{
                    if (!application.getNetworkManager().postPasswordReset(email)){
                        error = new SignUpError(failureTitle);
                    }

                } catch (IOException ioException) {
                    error = new SignUpError(failureTitle);
                } catch (NetworkException networkException) {
                    // Server-supplied field errors are kept when present. Any other failure
                    // becomes a generic failure-titled error.
                    if(networkException.getError() instanceof SignUpError) {
                        error = (SignUpError) networkException.getError();
                    }else{
                        error = new SignUpError(failureTitle);
                    }
                }
                return error;
            }

            @Override
            protected void onPostExecute(SignUpError error) {
                onResetPasswordFinished(error);

            }

            protected void onResetPasswordFinished(SignUpError error) {
                if (error == null) {
                    // A successful reset returns to Login without animation so the user can sign
                    // in with the new password.
                    setState(LoginState.Login, false);
                } else {
                    reportError(LoginState.ResetPassword, error);
                }
            }
        }.execute();
    }


    /**
     * Claim a profile with an already existing profile id.
     */
    public void claimProfile(final String profileId) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean success;
                try {
                    success = application.getNetworkManager().claimProfile(profileId);
                } catch (IOException | NetworkException | AccessManager.AccessException e) {
                    return false;
                }
                if (success) {
                    // Claiming succeeds only if a freshly loaded account is now public. A
                    // successful claim call alone is not enough.
                    Account account = application.getMyAccountManager().loadAccount();
                    return account != null && account.is_public;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aVoid) {
                onClaimProfileFinished(aVoid);

            }

            protected void onClaimProfileFinished(Boolean aVoid) {
                // Unboxes the result. doInBackground always returns a non-null Boolean, so this
                // cannot throw.
                if (!aVoid) {
                    reportError(LoginState.UnclaimedProfile,
                            new Error(application.getString(R.string.Notification_ErrorTitle)));
                } else {
                    // Skips the username step that advanceState() would check, since a
                    // successfully claimed profile is already public.
                    Account account = application.getMyAccountManager().getAccount();
                    if (account.birthday == null || account.isMinor()) {
                        setState(LoginState.Birthday, false);
                    } else {
                        setState(LoginState.Finished, false);
                    }
                }
            }
        }.execute();
    }

    /**
     * Select a username for an account that is not public yet.
     */
    public void selectUsername(final String username){
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String errorMessage = null;

                Account account = application.getMyAccountManager().getAccount();
                if (account == null) {
                    BeatportApplication.getAccessManager().revokeAccess();
                    return application.getString(R.string.signed_out_error);
                }
                account.username = username;
                // If they are a minor, we can't set them to public.
                if (!account.isMinor()) {
                    account.is_public = true;
                }
                try {
                    Account returned = application.getNetworkManager().patchAccount(account);
                    if (returned == null
                            || !returned.username.equals(username)
                            || (!returned.isMinor() && !returned.isPublic())) {
                        errorMessage = application.getString(R.string.Account_Choose_Username_Failure_Title);
                    } else {
                        application.getMyAccountManager().updateAccountData(returned, false);
                    }
                } catch (AccessManager.AccessException | NetworkException | IOException e){
                    errorMessage = application.getString(R.string.Notification_ErrorTitle);
                }

                return errorMessage;
            }

            @Override
            protected void onPostExecute(String errorMessage) {
                onUsernameSelected(errorMessage);
            }

            protected void onUsernameSelected(String errorMessage) {
                if (errorMessage == null) {
                    Account account = application.getMyAccountManager().getAccount();
                    if (account.birthday == null || account.isMinor()) {
                        setState(LoginState.Birthday, false);
                    } else {
                        setState(LoginState.Finished, false);
                    }
                } else {
                    reportError(LoginState.UsernameSelection, new Error(errorMessage));
                }
            }
        }.execute();
    }

}
