/*
 * Screen where the user picks a username. The edit field is prefilled with the account's current
 * name and checked on every change by UsernameValidateTextWatcher, whose callbacks update the
 * inline error, the usernameNotAvailable flag and the description preview. Keyboard Done or the
 * save button runs submitUsername. That method repeats the local rules, combines them with the
 * last availability result and, when nothing is wrong, disables the form and calls selectUsername.
 * onError re-enables the form and shows the server's message on the field.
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
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.login.LoginManager;
import com.lanvano.beatport.utils.KeyboardUtils;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.utils.UiUtils;
import com.lanvano.beatport.widgets.OnboardingButton;
import com.lanvano.beatport.widgets.StyledEditText;

public class UsernameSelectionFragment extends BaseLoginFragment {
    private static final String TAG = UsernameSelectionFragment.class.getSimpleName();

    @Bind(R.id.username)
    public StyledEditText mUsername;

    @Bind(R.id.description)
    public TextView mDescription;

    @Bind (R.id.save_username_button)
    public OnboardingButton mUsernameButton;

    /**
     * Result of the most recent availability callback; submitUsername refuses to send while it is
     * true.
     */
    private boolean usernameNotAvailable = false;

    /**
     * Account username when the screen opened, used to accept the user's own name even when the
     * server reports it as taken.
     */
    private String originalUsername;

    public static UsernameSelectionFragment createFragment() {
        return new UsernameSelectionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsManager.getInstance().trackControllerOpened(AnalyticsManager.ControllerType.UsernameSelection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_username_selection, container, false);
        UiUtils.animateViewEntrance(view);
        ButterKnife.bind(this, view);
        setupListeners();
        return view;
    }

    private void setupListeners () {
        mUsername.getEditTextView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only Done submits; returning false for other actions leaves them to the default
                // editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitUsername();
                    return true;
                }
                return false;
            }
        });

        mUsername.getEditTextView().addTextChangedListener(new UsernameValidateTextWatcher(this, new UsernameValidateTextWatcher.Listener() {
            @Override
            public void onChange(UsernameValidateTextWatcher.ResponseType availabilityResponseType, String errorMessage) {

                // Read from the field because the callback receives only the result type and
                // message, not the text.
                String texts = mUsername.getEditTextView().getText().toString();

                // Set to true if they have typed their current account username which should be valid but the API doesn't give us that information
                boolean isCurrentAccountUsername = originalUsername != null && texts.toLowerCase().equals(originalUsername.toLowerCase());

                // Clear errors if the username is available, or unknown (like a special character or null which will be caught on submit)
                if (availabilityResponseType == UsernameValidateTextWatcher.ResponseType.UsernameAvailable || availabilityResponseType == UsernameValidateTextWatcher.ResponseType.UnknownAvailability || isCurrentAccountUsername) {
                    // If you're not changing your username and we accidentally marked it as unavailable, let the user move on
                    mUsername.clearErrors();
                } else {
                    mUsername.displayError(new String[] {errorMessage});
                }

                // E.g. original name DJ and typed text dj compare equal ignoring case, so a
                // NotAvailable answer still leaves this flag false and the field clear.
                usernameNotAvailable = !isCurrentAccountUsername && availabilityResponseType == UsernameValidateTextWatcher.ResponseType.UsernameNotAvailable;

                mDescription.setText(getString(R.string.Account_Change_Username_Description) + mUsername.getEditTextView().getText());
            }
        }));

        // originalUsername is set before setText, and the watcher is already attached, so the
        // check triggered by prefilling can already recognise the current name.
        originalUsername = getBeatportApplication().getMyAccountManager().getAccount().username;
        mUsername.getEditTextView().setText(originalUsername);
    }

    private void setControlsEnabled(boolean enabled) {
        mUsername.setEnabled(enabled);
        mUsernameButton.setEnabled(enabled);
        mUsernameButton.getProgressView().setVisibility(enabled ? View.GONE : View.VISIBLE);

        if (!enabled) {
            // Hides the keyboard while the request is pending; re-enabling does not reopen it.
            KeyboardUtils.setImeVisibility(mUsername.getEditTextView(), false);
        }
    }

    private void submitUsername() {
        String username = mUsername.getEditTextView().getText().toString();

        // Local rules are checked first so their specific message wins over the generic
        // not-available one; the field's error state after this block decides whether the request
        // is sent.
        Integer usernameError = StringUtils.getUsernameError(getActivity(), username);
        if (usernameError != null) {
            mUsername.displayError(new String[] {getResources().getString(usernameError)});
        } else if (usernameNotAvailable) {
            mUsername.displayError(new String[] {getResources().getString(R.string.Account_Signup_Invalid_Username)});
        } else {
            mUsername.clearErrors();
        }

        if (mUsername.hasErrors()) {
            Log.d(TAG, "Error in form data");
        } else {
            setControlsEnabled(false);
            getLoginManager().selectUsername(mUsername.getEditTextView().getText().toString());
        }
    }

    @Override
    public void onError(LoginManager.Error error) {
        setControlsEnabled(true);
        mUsername.displayError(new String[] {error.message});
    }

    @OnClick (R.id.save_username_button)
    public void saveUsernameButtonClicked() {
        submitUsername();
    }

    @Override
    public boolean onBackPressed() {
        showCancelDialog();
        return true;
    }

}
