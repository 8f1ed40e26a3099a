/*
 * Collects an email address and asks the shared login manager to reset that account's password,
 * triggered either by the reset button or by the keyboard's Done action. Submitting locks the
 * form, shows the button's progress view and hides the keyboard. In this class only a SignUpError
 * re-enables the form, after its email and detail messages are shown under the email field; other
 * errors are passed to the base class.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.login.LoginManager;
import com.lanvano.beatport.utils.KeyboardUtils;
import com.lanvano.beatport.utils.UiUtils;
import com.lanvano.beatport.widgets.OnboardingButton;
import com.lanvano.beatport.widgets.StyledEditText;

public class ResetPasswordFragment extends BaseLoginFragment {

    @Bind(R.id.email) StyledEditText mEmailEditText;
    @Bind(R.id.reset_password_button) OnboardingButton mResetPasswordButton;

    public static ResetPasswordFragment createFragment() {
        return new ResetPasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsManager.getInstance().trackControllerOpened(AnalyticsManager.ControllerType.ResetPassword);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_reset_password, container, false);
        ButterKnife.bind(this, contentView);
        UiUtils.animateViewEntrance(contentView);
        setupListeners();
        return contentView;
    }

    private void setupListeners() {
        // Done on the email keyboard submits the same way the button does; other actions fall
        // through to default handling.
        mEmailEditText.getEditTextView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    resetPasswordPressed();
                    return true;
                }
                return false;
            }
        });
    }

    @OnClick(R.id.back_button) public void backToLoginButton() {
        getLoginManager().backToLoginSelected();
    }

    /**
     * There is no local check on the text, so an empty string is passed to resetPassword as is.
     */
    @OnClick(R.id.reset_password_button) public void resetPasswordPressed() {
        setFormEnabled(false);
        getLoginManager().resetPassword(mEmailEditText.getEditTextView().getText().toString());
    }

    @Override
    public void onError(LoginManager.Error errorResponse) {

        if (errorResponse instanceof LoginManager.SignUpError) {
            LoginManager.SignUpError signUpError = (LoginManager.SignUpError)errorResponse;

            // Email messages are shown first, then the detail text as a one-item array, each only
            // when present and non-empty.
            if (signUpError.email != null && signUpError.email.length > 0) {
                mEmailEditText.displayError(signUpError.email);
            }
            if (signUpError.detail != null && !signUpError.detail.isEmpty()) {
                mEmailEditText.displayError(new String[]{signUpError.detail});
            }
            // The form is re-enabled even when neither field carried a message, so the user can
            // retry.
            setFormEnabled(true);
        } else {
            super.onError(errorResponse);
        }
    }

    private void setFormEnabled(boolean enabled) {
        mEmailEditText.setEnabled(enabled);
        mResetPasswordButton.setEnabled(enabled);
        mResetPasswordButton.getProgressView().setVisibility(enabled? View.GONE : View.VISIBLE);

        // The keyboard is hidden only when locking; enabling does not bring it back.
        if (!enabled) {
            KeyboardUtils.setImeVisibility(mEmailEditText.getEditTextView(), false);
        }
    }
}
