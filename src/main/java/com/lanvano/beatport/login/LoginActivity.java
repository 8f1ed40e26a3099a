/*
 * Hosts the login flow as fragments in R.id.fragment_container, driven by LoginManager. The
 * activity is the manager's listener only between onPostResume and onPause, and maps each reported
 * LoginState to a fragment replacement, or to the landing page for SkipLogin and Finished. The
 * current state is never stored: getCurrentState derives it from the type of fragment in the
 * container, and that is how repeated reports of the shown state are ignored. The static starters
 * can pass a first state in an intent extra, which reset uses when the container is empty or out
 * of step. A one-time tour overlay is inflated from a ViewStub while a preference flag is set.
 */
package com.lanvano.beatport.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.login.LoginFragments.BaseLoginFragment;
import com.lanvano.beatport.login.LoginFragments.BirthdayFragment;
import com.lanvano.beatport.login.LoginFragments.CreateAccountFragment;
import com.lanvano.beatport.login.LoginFragments.IntroFragment;
import com.lanvano.beatport.login.LoginFragments.LoginFragment;
import com.lanvano.beatport.login.LoginFragments.ResetPasswordFragment;
import com.lanvano.beatport.login.LoginFragments.TourFragment;
import com.lanvano.beatport.login.LoginFragments.UnclaimedProfileFragment;
import com.lanvano.beatport.login.LoginFragments.UsernameSelectionFragment;
import com.lanvano.beatport.settings.DevSettingsActivity;
import com.lanvano.beatport.utils.ConnectionUtils;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.lanvano.beatport.utils.ToastUtils;

public class LoginActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener, LoginManager.StateListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * The extra holds a serializable LoginManager.LoginState; when it is absent, onPostResume
     * passes null to reset.
     */
    private static final String EXTRA_START_SCREEN = "extraStartScreen";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // SINGLE_TOP reuses an instance already on top instead of stacking a second one, and
        // NEW_TASK lets a non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startActivityAtLoginScreen(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_START_SCREEN, LoginManager.LoginState.Login);
        context.startActivity(intent);
    }

    public static void startActivityAtCreateAccountScreen(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_START_SCREEN, LoginManager.LoginState.CreateAccount);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The listener is registered before reset is called below, so state changes that reset
        // reports reach this activity.
        getBeatportApplication().getLoginManager().setListener(this);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Reset only when nothing is shown or the fragment type disagrees with the manager, for
        // example when the manager moved on while the listener was detached in onPause.
        if ((getSupportFragmentManager().getFragments() == null) || (getSupportFragmentManager().getFragments().size() == 0) || getCurrentState() != getBeatportApplication().getLoginManager().getState()) {
            LoginManager.LoginState startState = (LoginManager.LoginState) getIntent().getSerializableExtra(EXTRA_START_SCREEN);
            getBeatportApplication().getLoginManager().reset(startState);
            // Runs any replacement committed during reset right away, so the container holds the
            // new fragment before the tour is inflated over it.
            getSupportFragmentManager().executePendingTransactions();
        }
        if (SharedPreferencesUtils.shouldShowTour(this)) {
            showTour();
        }
    }

    @Override
    protected void onPause() {
        // The listener is cleared before pausing so no fragment transactions start while paused;
        // any state reached meanwhile is reconciled in onPostResume.
        getBeatportApplication().getLoginManager().setListener(null);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @OnClick(R.id.settings_button)
    public void settingsButtonClicked() {
        DevSettingsActivity.openSettings(this);
    }

    private void showTour() {

        // After the first inflate the stub leaves the hierarchy and this lookup returns null, so a
        // second call does nothing.
        ViewStub viewStub = (ViewStub) findViewById(R.id.tour_stub);
        if (viewStub != null) {
            viewStub.inflate();
            TourFragment tourFragment = (TourFragment) getSupportFragmentManager().findFragmentById(R.id.tour_fragment);
            final View contentContainer = findViewById(R.id.main_content_layout);
            tourFragment.setEndListener(new TourFragment.onTourEndingListener() {
                @Override
                public void onEnding(float velocity) {
                    // Scale goes from half size to full as velocity rises, with alpha equal to
                    // velocity: 0 gives scale 0.5 and alpha 0, 0.4 gives scale 0.7 and alpha 0.4,
                    // 1 gives full size and opacity.
                    contentContainer.setScaleX(.5f + (velocity * .5f));
                    contentContainer.setScaleY(.5f + (velocity * .5f));
                    contentContainer.setAlpha(velocity);
                }

                @Override
                public void tourEnded() {
                    contentContainer.setScaleX(1f);
                    contentContainer.setScaleY(1f);
                    contentContainer.setAlpha(1f);
                    // Clearing the flag keeps later onPostResume calls from showing the tour
                    // again.
                    SharedPreferencesUtils.setShouldShowTour(LoginActivity.this, false);
                }
            });
        }
    }

    @Override
    public void onStateChange(LoginManager.LoginState loginState, boolean hasError) {
        // A state that matches the fragment already shown is ignored, so repeated reports do not
        // stack copies.
        if (getCurrentState() != loginState) {
            switch (loginState) {
                case Birthday:
                    showBirthdayFragment(false);
                    break;
                case CreateAccount:
                    // Coming from Login, the Login entry is popped before CreateAccount is pushed,
                    // so toggling between the two screens does not grow the back stack.
                    showCreateAccountFragment(getCurrentState() == LoginManager.LoginState.Login);
                    break;
                case Intro:
                    showIntroFragment(false);
                    break;
                case Login:
                    // Leaving ResetPassword pops back to the earlier screen rather than pushing a
                    // new Login fragment; the success toast appears only when no error was
                    // reported.
                    if (getCurrentState() == LoginManager.LoginState.CreateAccount) {
                        showLoginFragment(true);
                    } else if (getCurrentState() == LoginManager.LoginState.ResetPassword) {
                        if(!hasError) {
                            ToastUtils.makePositiveToast(getResources().getString(R.string.Account_Password_Reset_Success_Title), this);
                        }
                        onBackPressed();
                    } else {
                        showLoginFragment(false);
                    }
                    break;
                case ResetPassword:
                    showResetPasswordFragment(false);
                    break;
                case UnclaimedProfile:
                    showUnclaimedProfileFragment(false);
                    break;
                case UsernameSelection:
                    showUsernameSelectionFragment(false);
                    break;
                // SkipLogin and Finished differ only in the skip-login flag they save before
                // leaving.
                case SkipLogin:
                    SharedPreferencesUtils.setShouldSkipLoginScreen(this, true);
                    gotoLandingPage();
                    break;
                case Finished:
                    SharedPreferencesUtils.setShouldSkipLoginScreen(this, false);
                    gotoLandingPage();
                    break;
            }
        }
    }

    @Override
    public void onError(LoginManager.LoginState loginState, LoginManager.Error errorType) {
        // The error goes to the shown fragment only when visible, then the state change is applied
        // with the error flag set.
        if (getCurrentFragment().isVisible()) {
            getCurrentFragment().onError(errorType);
        }
        if (getCurrentState() != loginState) {
            onStateChange(loginState, true);
        }
    }

    private BaseLoginFragment getCurrentFragment() {
        // A fragment in the container that is not a BaseLoginFragment makes this cast throw
        // ClassCastException.
        return ((BaseLoginFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Nullable
    private LoginManager.LoginState getCurrentState() {
        BaseLoginFragment fragment = getCurrentFragment();
        LoginManager.LoginState state;
        if (fragment == null) {
            state = null;
        } else if (fragment instanceof BirthdayFragment) {
            state = LoginManager.LoginState.Birthday;
        } else if (fragment instanceof CreateAccountFragment) {
            state = LoginManager.LoginState.CreateAccount;
        } else if (fragment instanceof IntroFragment) {
            state = LoginManager.LoginState.Intro;
        } else if (fragment instanceof LoginFragment) {
            state = LoginManager.LoginState.Login;
        } else if (fragment instanceof ResetPasswordFragment) {
            state = LoginManager.LoginState.ResetPassword;
        } else if (fragment instanceof UnclaimedProfileFragment) {
            state = LoginManager.LoginState.UnclaimedProfile;
        } else if (fragment instanceof UsernameSelectionFragment) {
            state = LoginManager.LoginState.UsernameSelection;
        } else {
            throw new RuntimeException("Unknown fragment in LoginActivity: " + fragment.getClass().getSimpleName());
        }
        return state;
    }

    public void gotoLandingPage() {
        // The landing page manager is reset before its activity starts, and finish removes this
        // activity so Back does not return to login.
        getBeatportApplication().getLandingPageManager().reset();
        startActivity(new Intent(this, LandingPageActivity.class));
        ConnectionUtils.onLogin(this);
        finish();
    }


    private void showIntroFragment(boolean clearStack) {
        // Popping every entry inclusively leaves Intro as the only back-stack entry once its
        // replacement is added.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        replaceFragment(clearStack, IntroFragment.createFragment());
    }

    private void showResetPasswordFragment(boolean clearStack) {
        replaceFragment(clearStack, ResetPasswordFragment.createFragment());
    }

    private void showBirthdayFragment(boolean clearStack) {
        replaceFragment(clearStack, BirthdayFragment.createFragment());
    }

    private void showLoginFragment(boolean clearStack) {
        replaceFragment(clearStack, LoginFragment.createFragment());
    }

    private void showCreateAccountFragment(boolean clearStack) {
        replaceFragment(clearStack, CreateAccountFragment.createFragment());
    }

    private void showUsernameSelectionFragment(boolean clearStack) {
        replaceFragment(clearStack, UsernameSelectionFragment.createFragment());
    }

    private void showUnclaimedProfileFragment(boolean clearStack) {
        replaceFragment(clearStack, UnclaimedProfileFragment.createFragment());
    }

    /**
     * With clearStack the top entry is popped first, so the new fragment takes its place instead
     * of stacking on it. Both steps are queued in order on the fragment manager. Every replacement
     * goes on the back stack, so Back returns to the previous screen.
     */
    private void replaceFragment(boolean clearStack, BaseLoginFragment fragment) {
        if(clearStack) {
            getSupportFragmentManager().popBackStack();
        }
        // commitAllowingStateLoss lets the replacement go ahead even after the activity state is
        // saved; the transaction may be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onBackStackChanged() {
        // Diagnostics only. With Log a no-op the strings are still built, then discarded.
        Log.d(TAG, "STATE:" + getBeatportApplication().getLoginManager().getState());
        Log.d(TAG, "FM stack entry count" + getSupportFragmentManager().getBackStackEntryCount());
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // The fragment list can hold null slots for removed fragments, so each entry is
            // checked before toString.
            if (fragment != null) {
                Log.d(TAG, "frag:" + fragment.toString());
            } else {
                Log.d(TAG, "frag:null");
            }
        }
    }
}
