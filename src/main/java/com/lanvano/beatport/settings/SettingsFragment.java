/*
 * Settings screen with account controls, a prefetch toggle and developer token tools. onCreateView
 * inflates the layout, pads it below the status bar, binds the views through ButterKnife and
 * registers as a MyAccountManager profile listener; onDestroyView removes the listener. Profile
 * callbacks then show the account section when a profile loads and hide it after a failure while
 * logged out. Click handlers open dialogs for birthday, username, password and account disabling,
 * confirm logout, start login, or alter the in-memory tokens. The prefetch switch is saved to
 * shared preferences and mirrored in its description text.
 */
package com.lanvano.beatport.settings;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.base.BaseFragment;
import com.lanvano.beatport.dialogs.BirthdayDialogPicker;
import com.lanvano.beatport.landingpage.TopLevelFragment;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.login.LoginActivity;
import com.lanvano.beatport.models.AccessConfig;
import com.lanvano.beatport.models.Account;
import com.lanvano.beatport.profile.MyAccountManager;
import com.lanvano.beatport.utils.ActivityUtils;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.widgets.ActionBarTitleView;
import com.lanvano.beatport.widgets.IconSwitchButton;
import com.lanvano.beatport.widgets.IconTextButton;

import java.util.Calendar;

public class SettingsFragment extends BaseFragment implements TopLevelFragment, MyAccountManager.ProfileChangeListener {
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Bound fields are package-visible or public because the generated ViewBinder assigns them
     * directly. Making them private would break binding.
     */
    @Bind(R.id.dev_section)
    ViewGroup mDevSection;

    @Bind(R.id.account_section)
    ViewGroup mAccountSection;

    @Bind(R.id.birthday_selection)
    public IconTextButton mBirthdayButton;

    @Bind(R.id.username_selection)
    public IconTextButton mUsernameButton;

    @Bind(R.id.password_selection)
    public IconTextButton mPasswordButton;

    @Bind(R.id.logout_button)
    public IconTextButton logoutButton;

    @Bind(R.id.login_button)
    public IconTextButton loginButton;

    @Bind(R.id.prefetch_switch)
    public IconSwitchButton mPrefetchSwitch;

    @Bind(R.id.disable_account)
    public IconTextButton mDisableAccountButton;
    

    /**
     * Builds a confirmation dialog. Only the positive button logs out.
     */
    @OnClick(R.id.logout_button)
    public void onLogoutButtonClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.Settings_Logout_alertTitle)
                .setTitle(R.string.Settings_Logout);

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Access is revoked first, then login starts, then the hosting activity finishes
                // so it does not stay in the back stack.
                BeatportApplication.getAccessManager().revokeAccess();
                LoginActivity.startActivity(getActivity());
                getActivity().finish();
            }
        });

        // A null listener means the negative button just dismisses the dialog.
        builder.setNegativeButton(android.R.string.no, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @OnClick(R.id.login_button)
    public void onLoginButtonClicked() {
        LoginActivity.startActivity(getActivity());
    }

    /*-------------------------------------------------------------------------------------------------
        Birtday button Listeners
    -------------------------------------------------------------------------------------------------*/

    @OnClick(R.id.birthday_selection)
    public void onBirthdaySelectionButtonClicked() {
        // Without an account, a non-fatal report goes to Crashlytics and no picker is shown.
        final Account account = getBeatportApplication().getMyAccountManager().getAccount();
        if (account == null) {
            Crashlytics.logException(new NullPointerException("Trying to change birthday with no account"));
            return;
        }

        Calendar currentBirthday = account.getBirthday();
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Account.isMinor decides the outcome. Only an accepted date is written to the
                // account, pushed through updateAccountData and shown on the button. A rejected
                // date changes nothing and only shows a toast.
                if (!Account.isMinor(year, monthOfYear, dayOfMonth)) {
                    account.setBirthday(year, monthOfYear, dayOfMonth);
                    getBeatportApplication().getMyAccountManager().updateAccountData(account);
                    // BirthdayDialogPicker reports monthOfYear as 1-12, as the label takes it.
                    mBirthdayButton.getTextView().setText(StringUtils.getBirthdayString(monthOfYear, year));
                    Toast.makeText(getBaseActivity(), getString(R.string.birthday_updated), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getBaseActivity(), getString(R.string.birthday_not_old_enough), Toast.LENGTH_LONG).show();
                }
            }
        };

        DialogFragment dialogFragment;
        if (currentBirthday != null){
            // Calendar.MONTH is 0-based while the picker takes 1-12, so 1 is added. For example, a
            // stored March birthday (MONTH 2) opens the picker at month 3.
            dialogFragment = BirthdayDialogPicker.createDialogFragment(onDateSetListener,
                    currentBirthday.get(Calendar.YEAR), currentBirthday.get(Calendar.MONTH) + 1,
                    currentBirthday.get(Calendar.DAY_OF_MONTH));
        } else{
            // With no stored birthday, the picker opens on its own default date.
            dialogFragment = BirthdayDialogPicker.createDialogFragment(onDateSetListener);
        }
        // This dialog goes on the child fragment manager, while the other dialogs here use
        // getFragmentManager.
        dialogFragment.show(getChildFragmentManager(), "datePicker");
    }

    /*-------------------------------------------------------------------------------------------------
        Username button Listeners
    -------------------------------------------------------------------------------------------------*/

    @OnClick(R.id.username_selection)
    public void onUsernameSelectionButtonClicked() {
        final Account account = getBeatportApplication().getMyAccountManager().getAccount();
        if (account == null) {
            Crashlytics.logException(new NullPointerException("Trying to change username with no account"));
            return;
        }
        // The account is only checked for null here. Nothing from it is passed to the dialog.
        ChangeUsernameDialogFragment changeUsernameDialogFragment = new ChangeUsernameDialogFragment();
        changeUsernameDialogFragment.show(getFragmentManager(), TAG);
    }

    /*-------------------------------------------------------------------------------------------------
        Password button Listeners
    -------------------------------------------------------------------------------------------------*/

    @OnClick(R.id.password_selection)
    public void onPasswordSelectionButtonClicked() {
        final Account account = getBeatportApplication().getMyAccountManager().getAccount();
        if (account == null) {
            Crashlytics.logException(new NullPointerException("Trying to change password with no account"));
            return;
        }
        ChangePasswordDialogFragment changePasswordDialogFragment = new ChangePasswordDialogFragment();
        changePasswordDialogFragment.show(getFragmentManager(), TAG);
    }

    /*-------------------------------------------------------------------------------------------------
        Disable account Listeners
    -------------------------------------------------------------------------------------------------*/

    @OnClick(R.id.disable_account)
    public void disableAccount() {
        // Unlike the birthday, username and password handlers, this one opens its dialog without
        // checking for an account.
        DisableAccountDialogFragment disableAccountDialogFragment = new DisableAccountDialogFragment();
        disableAccountDialogFragment.show(getFragmentManager(), TAG);
    }

    @OnClick(R.id.refresh_access_token)
    public void refreshAccessToken() {
        // The token refresh runs on a new thread, off the UI thread. Its result is only logged,
        // and the toast below appears at once, before the refresh finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = BeatportApplication.getAccessManager().updateAccessToken();
                Log.d(TAG, "Refresh success:" + result);
                AccessConfig accessConfig = BeatportApplication.getAccessManager().getAccessConfig();
                // The access manager can have no config, so it is only logged when present.
                if (accessConfig != null) {
                    Log.d(TAG, accessConfig.toString());
                }
            }
        }).start();

        Toast.makeText(getActivity(), "Attempting Refresh", Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.messup_access_token)
    public void messupAccessToken() {
        Toast.makeText(getActivity(), "F up Refresh Token", Toast.LENGTH_SHORT).show();
        AccessConfig accessConfig = BeatportApplication.getAccessManager().getAccessConfig();
        if (accessConfig != null) {
            // Appends a character to the shared config's token in place, so code that reads this
            // AccessConfig afterwards sees the altered value.
            accessConfig.access_token = accessConfig.access_token + "i";
        } else {
            Toast.makeText(getActivity(), "Nothing to mess-up", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.messup_refresh_token)
    public void messupRefreshToken() {
        Toast.makeText(getActivity(), "F up Refresh Token", Toast.LENGTH_SHORT).show();
        AccessConfig accessConfig = BeatportApplication.getAccessManager().getAccessConfig();
        if (accessConfig != null) {
            // Does the same as the access token handler, but for the refresh token.
            accessConfig.refresh_token = accessConfig.refresh_token + "i";
        } else {
            Toast.makeText(getActivity(), "Nothing to mess-up", Toast.LENGTH_SHORT).show();
        }
    }

    /*-------------------------------------------------------------------------------------------------
        prefetch switch Listeners
    -------------------------------------------------------------------------------------------------*/

    @OnClick(R.id.prefetch_switch)
    public void togglePrefetch() {
        // The state is flipped first, so the saved preference and the description both use the new
        // value.
        mPrefetchSwitch.setChecked(!mPrefetchSwitch.isChecked());
        SharedPreferencesUtils.setEnablePrefetchSounds(getContext(), mPrefetchSwitch.isChecked());
        updatePrefetchDescription(mPrefetchSwitch.isChecked());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked once per fragment creation, not on each view recreation.
        AnalyticsManager.getInstance().trackControllerOpened(AnalyticsManager.ControllerType.Settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false, because the fragment manager adds the returned view to
        // the container.
        View content = getActivity().getLayoutInflater().inflate(R.layout.fragment_settings, container, false);
        // The top padding grows by the height under the status bar, and the padding already set in
        // the layout is kept.
        content.setPadding(content.getPaddingLeft(),
                           content.getPaddingTop() + ActivityUtils.getContentHeightUnderStatusBar(getActivity()),
                           content.getPaddingRight(), content.getPaddingBottom());

        // Binding must happen before any field is used, such as mPrefetchSwitch just below.
        ButterKnife.bind(this, content);
        // Registered each time a view is created and removed in onDestroyView, so the calls stay
        // paired.
        getBeatportApplication().getMyAccountManager().addListener(this);

        // The initial state comes from saved preferences, and the description is synced to match.
        mPrefetchSwitch.setChecked(SharedPreferencesUtils.loadEnablePrefetchSounds(getContext()));
        updatePrefetchDescription(mPrefetchSwitch.isChecked());

        return content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener here stops profile callbacks once the view is gone.
        getBeatportApplication().getMyAccountManager().removeListener(this);
    }

    private void showAccountSection(Account account) {
        mAccountSection.setVisibility(View.VISIBLE);
        if (account.getBirthday() != null){
            Calendar birthday = account.getBirthday();
            // The month is shifted to 1-12 for the label. For example, MONTH 11 becomes 12 for
            // December.
            mBirthdayButton.getTextView().setText(StringUtils.getBirthdayString(birthday.get(Calendar.MONTH) + 1, birthday.get(Calendar.YEAR)));
        }
        // An invalid or empty username leaves the button's layout text unchanged.
        if(StringUtils.isValidNotEmptyString(account.username)){
            mUsernameButton.getTextView().setText(account.username);
        }
        updateLoginButtons();
    }

    private void hideAccountSection(){
        // The developer section is hidden only on this path. Showing the account section never
        // changes its visibility.
        mDevSection.setVisibility(View.GONE);
        mAccountSection.setVisibility(View.GONE);
        updateLoginButtons();
    }

    private void updateLoginButtons(){
        // When not logged in, nothing changes, so the layout's default visibility stays in place.
        if(BeatportApplication.getAccessManager().isLoggedIn()){
            logoutButton.setVisibility(View.VISIBLE);
            mDisableAccountButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        }
    }

    private void updatePrefetchDescription(boolean isPrefetchEnabled) {
        String prefString = isPrefetchEnabled ? getResources().getString(R.string.settings_prefetch_tracks_description_when_prefetch_on) :
                getResources().getString(R.string.settings_prefetch_tracks_description_when_prefetch_off);
        mPrefetchSwitch.setDescription(prefString);
    }

    @Override
    public void setupActionBar(ActionBarTitleView actionBarTitleView) {
        actionBarTitleView.setFirstTitle(actionBarTitleView.getResources().getString(R.string.settings_header_text));
        actionBarTitleView.setTitleEnabled(true);
        actionBarTitleView.showFirst();
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public void onProfileLoaded(Account account) {
        // Both the account and its profile are needed. Otherwise the screen stays as it is.
        if(account != null && account.profile != null){
            showAccountSection(account);
        }
    }

    @Override
    public void onProfileFailed(Exception error) {
        // The getActivity check skips callbacks that arrive while the fragment is detached. A
        // failure while still logged in leaves the account section as it was.
        if(getActivity() != null && !BeatportApplication.getAccessManager().isLoggedIn()){
            hideAccountSection();
        }
    }
}
