/*
 * Shows the username and password login form, checks that both are filled in and hands them to the
 * shared login manager from the base fragment. Views are bound in onCreateView before
 * setupListeners runs, because every listener dereferences those fields. A login attempt disables
 * the whole form and shows the button's progress view. In this class the form is re-enabled only
 * when a Beatport login error arrives through onError, which then shows the message as a toast;
 * other error types go to the base class.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.login.BeatportLoginException;
import com.lanvano.beatport.login.LoginManager;
import com.lanvano.beatport.utils.KeyboardUtils;
import com.lanvano.beatport.utils.UiUtils;
import com.lanvano.beatport.widgets.IconTextButton;
import com.lanvano.beatport.widgets.OnboardingButton;
import com.lanvano.beatport.widgets.StyledEditText;

public class LoginFragment extends BaseLoginFragment {

    @Bind(R.id.username) StyledEditText mUsernameView;
    @Bind(R.id.password) StyledEditText mPasswordView;
    @Bind(R.id.login_button) OnboardingButton mLoginButton;
    @Bind(R.id.create_account_button) IconTextButton mCreateAccountButton;
    @Bind(R.id.forgot_password_button) IconTextButton mForgotPasswordButton;

    public static LoginFragment createFragment() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tracked once per fragment creation, not each time the view is rebuilt.
        AnalyticsManager.getInstance().trackControllerOpened(AnalyticsManager.ControllerType.Login);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the activity's inflater rather than the one passed in; false leaves
        // attaching to the fragment machinery.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, contentView);
        UiUtils.animateViewEntrance(contentView);
        setupListeners();
        return contentView;
    }

    private void setupListeners() {

        // Touching a field clears its shown error, and returning false lets the touch go on to
        // normal handling such as focus and cursor placement.
        mPasswordView.getEditTextView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPasswordView.clearErrors();
                return false;
            }
        });

        mUsernameView.getEditTextView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mUsernameView.clearErrors();
                return false;
            }
        });

        mPasswordView.getEditTextView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the Done action submits; other editor actions return false and get default
                // handling.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        }, true);
    }

    private void attemptLogin() {

        String username = mUsernameView.getEditTextView().getText().toString();
        String password = mPasswordView.getEditTextView().getText().toString();

        // The keyboard is hidden on every attempt, including ones that then fail validation.
        if (KeyboardUtils.isImeVisible(mPasswordView.getEditTextView()))
            KeyboardUtils.setImeVisibility(mPasswordView.getEditTextView(), false);
        if (KeyboardUtils.isImeVisible(mUsernameView.getEditTextView()))
            KeyboardUtils.setImeVisibility(mUsernameView.getEditTextView(), false);

        // Both checks run independently, so leaving both fields empty shows an error on each and
        // sends no request.
        if (username.isEmpty() || password.isEmpty()) {
            if (username.isEmpty())
                mUsernameView.displayError(new String[]{getResources().getString(R.string.Account_Login_Need_Username)});
            if (password.isEmpty())
                mPasswordView.displayError(new String[]{getResources().getString(R.string.Account_Login_Need_Password)});
        } else {
            // Locking the form first stops a second submit while the login call is pending.
            setFormEnabled(false);
            getLoginManager().login(username, password);
        }
    }

    @Override
    public void onError(LoginManager.Error errorResponse) {

        // Only BeatportLoginError is handled here; its exception may be null, which showLoginError
        // covers.
        if (errorResponse instanceof LoginManager.BeatportLoginError) {
            showLoginError(((LoginManager.BeatportLoginError)errorResponse).exception);
        } else {
            super.onError(errorResponse);
        }
    }

    private void setFormEnabled(boolean enabled) {

        mUsernameView.setEnabled(enabled);
        mPasswordView.setEnabled(enabled);

        mLoginButton.setEnabled(enabled);
        // The progress view is the inverse of the enabled state: visible while the form is locked.
        mLoginButton.getProgressView().setVisibility(enabled? View.GONE : View.VISIBLE);

        mCreateAccountButton.setEnabled(enabled);
        mForgotPasswordButton.setEnabled(enabled);
    }

    @OnClick(R.id.forgot_password_button) public void forgotPasswordButton() {
        getLoginManager().forgotPasswordSelected();
    }

    @OnClick(R.id.create_account_button) public void createAccountButton() {
        getLoginManager().createAccountSelected();
    }

    private void showLoginError(BeatportLoginException exception) {

        // Returns before any work once the fragment has lost its activity or view, since
        // getResources needs an attached activity and the bound views belong to the current view.
        if (getActivity() == null || getView() == null)
            return;

        setFormEnabled(true);

        String title = getResources().getString(R.string.Notification_ErrorTitle);
        // When no exception is supplied, the generic error title becomes the toast text.
        String message = exception != null? exception.getMessage() : title;

        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
