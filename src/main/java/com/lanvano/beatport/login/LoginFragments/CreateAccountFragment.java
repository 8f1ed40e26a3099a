/*
 * Runs the sign-up form. The email, username and password inputs are checked when the user leaves
 * a field, as the username text changes, and again in full on submit. submitForm sets or clears an
 * error on every field, and only when none of the three reports an error does it lock the form and
 * call createAccount on the login manager. Failures come back through onError, which shows
 * per-field messages for sign-up errors or a toast otherwise and then unlocks the form. The
 * have-an-account button switches to the login flow.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.login.LoginManager;
import com.lanvano.beatport.utils.KeyboardUtils;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.utils.UiUtils;
import com.lanvano.beatport.widgets.IconTextButton;
import com.lanvano.beatport.widgets.OnboardingButton;
import com.lanvano.beatport.widgets.StyledEditText;

public class CreateAccountFragment extends BaseLoginFragment {
  private static final String TAG = CreateAccountFragment.class.getSimpleName();
  @Bind(R.id.signup_button) OnboardingButton mSignupButton;
  @Bind(R.id.already_have_account_button) IconTextButton mHaveAccountButton;
  @Bind(R.id.email) StyledEditText mEmailView;
  @Bind(R.id.username) StyledEditText mUsernameView;
  @Bind(R.id.password) StyledEditText mPasswordView;

  /**
   * Set only from the username watcher's latest answer. It is true just for UsernameNotAvailable,
   * so an unknown availability does not block submission.
   */
  private boolean usernameTaken = false;

  public static CreateAccountFragment createFragment() {
    CreateAccountFragment acct = new CreateAccountFragment();
    return acct;
  }

  public CreateAccountFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AnalyticsManager.getInstance().trackControllerOpened(AnalyticsManager.ControllerType.Signup);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LayoutInflater localInflater = getActivity().getLayoutInflater();
    View root = localInflater.inflate(R.layout.fragment_create_account, container, false);

    // Views must be bound before setupValidation, which dereferences the bound fields.
    ButterKnife.bind(this, root);
    UiUtils.animateViewEntrance(root);

    setupValidation();
    return root;
  }

  @OnClick(R.id.already_have_account_button)
  public void onHaveAccountClicked() {
    getLoginManager().loginSelected();
  }

  @OnClick(R.id.signup_button)
  public void onSignupClicked() {
    submitForm();
  }

  private void setupValidation() {
    mEmailView.setEditTextFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        // These checks run only on focus loss. An empty email clears the error here, so a blank
        // field is flagged only on submit.
        if (!hasFocus) {
          String input = mEmailView.getEditTextView().getText().toString();
          if (input == null || input.isEmpty() || CreateAccountFragment.isValidEmail(input)) {
            mEmailView.clearErrors();
          } else {
            mEmailView.displayError(getResources().getString(R.string.Account_Signup_Need_Email));
          }
        }
      }
    });
    mPasswordView.setEditTextFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          String input = mPasswordView.getEditTextView().getText().toString();
          // A non-empty input shorter than password_min gets a formatted message naming that
          // minimum. An empty input clears the error and leaves the required-password message to
          // submitForm.
          if (!input.isEmpty() && input.length() < getResources().getInteger(R.integer.password_min)) {
            mPasswordView.displayError(String.format(getResources().getString(R.string.Account_Signup_Password_Too_Short_Format), getResources().getInteger(R.integer.password_min)));
          } else {
            mPasswordView.clearErrors();
          }
        }
      }
    });

    mPasswordView.getEditTextView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Pressing the keyboard's done key in the password field submits the whole form; returning
        // true marks the action as handled.
        if (id == EditorInfo.IME_ACTION_DONE) {
          submitForm();
          return true;
        }
        return false;
      }
    });

    // The watcher gets this fragment and a listener, and each answer it reports drives both the
    // inline username error and the usernameTaken flag.
    UsernameValidateTextWatcher watcher = new UsernameValidateTextWatcher(this, new UsernameValidateTextWatcher.Listener() {
      @Override public void onChange(UsernameValidateTextWatcher.ResponseType type, String message) {
        // Unknown availability is treated like available, so a check that gave no answer shows no
        // error.
        if (type == UsernameValidateTextWatcher.ResponseType.UsernameAvailable || type == UsernameValidateTextWatcher.ResponseType.UnknownAvailability) {
          mUsernameView.clearErrors();
        } else {
          mUsernameView.displayError(message);
        }

        usernameTaken = type == UsernameValidateTextWatcher.ResponseType.UsernameNotAvailable;
      }
    });
    mUsernameView.getEditTextView().addTextChangedListener(watcher);
  }

  private void submitForm() {
    // Each field is checked in turn without stopping at the first problem, so all errors appear
    // together.
    String password = mPasswordView.getEditTextView().getText().toString();
    if (password.isEmpty()) {
      mPasswordView.displayError(getResources().getString(R.string.Account_Signup_Need_Password));
    } else if (password.length() < getResources().getInteger(R.integer.password_min)) {
      mPasswordView.displayError(String.format(getResources().getString(R.string.Account_Signup_Password_Too_Short_Format), getResources().getInteger(R.integer.password_min)));
    } else {
      mPasswordView.clearErrors();
    }

    String email = mEmailView.getEditTextView().getText().toString();
    if (email.isEmpty()) {
      mEmailView.displayError(getResources().getString(R.string.registration_no_email));
    } else if (!isValidEmail(email)) {
      mEmailView.displayError(getResources().getString(R.string.Account_Signup_Need_Email));
    } else {
      mEmailView.clearErrors();
    }

    String username = mUsernameView.getEditTextView().getText().toString();
    // A non-null result is a string resource id for a local format error, which takes precedence
    // over the taken flag.
    Integer usernameError = StringUtils.getUsernameError(getActivity(), username);
    if (usernameError != null) {
      mUsernameView.displayError(getResources().getString(usernameError));
    } else if (usernameTaken) {
      mUsernameView.displayError(getResources().getString(R.string.Account_Signup_Invalid_Username));
    } else {
      mUsernameView.clearErrors();
    }

    // The decision reads the error state set just above, so an earlier inline error on a field
    // that is now valid has already been cleared.
    if (!mUsernameView.hasErrors() && !mPasswordView.hasErrors() && !mEmailView.hasErrors()) {
      setFormEnabled(false);
      getLoginManager().createAccount(username, password, email);
    } else {
      Log.d(TAG, "Errors in form data");
    }
  }

  @Override public void onError(LoginManager.Error error) {
    // Sign-up errors carry per-field messages shown on the inputs; any other error becomes a short
    // toast. In both cases the form is re-enabled for another try.
    if (error instanceof LoginManager.SignUpError) {
      handleError((LoginManager.SignUpError) error);
    } else {
      Toast.makeText(getActivity(), error.message, Toast.LENGTH_SHORT).show();
    }
    setFormEnabled(true);
  }

  private void setFormEnabled(boolean enabled) {
    mEmailView.setEnabled(enabled);
    mPasswordView.setEnabled(enabled);
    mUsernameView.setEnabled(enabled);
    mSignupButton.setEnabled(enabled);
    mSignupButton.getProgressView().setVisibility(enabled ? View.GONE : View.VISIBLE);
    mHaveAccountButton.setEnabled(enabled);

    // Locking the form also hides the soft keyboard; re-enabling leaves it hidden.
    if (!enabled) {
      KeyboardUtils.setImeVisibility(mPasswordView.getEditTextView(), false);
    }
  }

  public void handleError(LoginManager.SignUpError error) {
    // A response that arrives after the view is gone is ignored, and the detail toast also needs
    // an attached activity.
    if (getView() == null || error == null) return;
    mEmailView.displayError(error.email);
    mPasswordView.displayError(error.password);
    mUsernameView.displayError(error.username);

    if (getActivity() != null && error.detail != null && !error.detail.isEmpty()) {
      Toast.makeText(getActivity(), error.detail, Toast.LENGTH_SHORT).show();
    }
  }

  public final static boolean isValidEmail(CharSequence target) {
    // TextUtils.isEmpty rejects null or empty input before the platform's email pattern is
    // required to match the whole string.
    return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
  }
}
