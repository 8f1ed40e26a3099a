/*
 * Lets a user whose account has an unclaimed profile choose between the account username and the
 * profile's username, then asks the login manager to claim the profile under the chosen name.
 * onViewCreated fills both options from the current account. Each option click selects itself,
 * deselects the other and previews the profile URL. Save reads the selection, disables the
 * controls and calls claimProfile, and onError re-enables them.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.login.LoginManager;
import com.lanvano.beatport.models.Account;
import com.lanvano.beatport.widgets.IconTextButton;
import com.lanvano.beatport.widgets.OnboardingButton;

public class UnclaimedProfileFragment extends BaseLoginFragment {

    @Bind (R.id.first_username_option)
    IconTextButton mFirstUsernameOption;

    @Bind (R.id.second_username_option)
    IconTextButton mSecondUsernameOption;

    @Bind (R.id.save_username_button)
    OnboardingButton mSaveUsernameButton;

    @Bind (R.id.user_url)
    TextView mUserUrlTextView;

    public static UnclaimedProfileFragment createFragment() {
        return new UnclaimedProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsManager.getInstance().trackControllerOpened(AnalyticsManager.ControllerType.UsernameChange);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the base activity's inflater instead of the one passed in; attachToRoot is false,
        // so the returned view is not added to container here. Binding right after inflation fills
        // the fields before onViewCreated reads them.
        View view = getBaseActivity().getLayoutInflater().inflate(R.layout.fragment_unclaimed_profile, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateUsernames();
    }

    private void populateUsernames() {
        // Assumes the account and its unclaimed_profile are both non-null; a null here throws
        // before any text is set.
        Account account = getBeatportApplication().getMyAccountManager().getAccount();
        mFirstUsernameOption.getTextView().setText(account.username);
        mSecondUsernameOption.getTextView().setText(account.unclaimed_profile.username);
    }

    private void setControlsEnabled(boolean enabled) {
        mFirstUsernameOption.setEnabled(enabled);
        mSecondUsernameOption.setEnabled(enabled);
        mSaveUsernameButton.setEnabled(enabled);
        // The spinner inside the save button is visible exactly while the controls are disabled,
        // i.e. while a claim request is pending.
        mSaveUsernameButton.getProgressView().setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @OnClick (R.id.first_username_option)
    public void onFirstUsernameClicked() {
        mFirstUsernameOption.setSelected(true);
        mSecondUsernameOption.setSelected(false);

        // The URL prefix string and the option's text are joined with no separator, e.g. prefix P
        // and name dj_one give P followed by dj_one.
        mUserUrlTextView.setText(getString(R.string.beatport_url) + mFirstUsernameOption.getTextView().getText());
    }

    @OnClick (R.id.second_username_option)
    public void onSecondUsernameClicked() {
        mFirstUsernameOption.setSelected(false);
        mSecondUsernameOption.setSelected(true);

        mUserUrlTextView.setText(getString(R.string.beatport_url) + mSecondUsernameOption.getTextView().getText());
    }

    @OnClick (R.id.save_username_button)
    public void onSaveUsernamePressed() {
        Account account = getBeatportApplication().getMyAccountManager().getAccount();

        String username;
        // Neither option starts selected, so pressing save before picking one shows a toast and
        // sends no request; the click handlers keep at most one selected.
        if (mSecondUsernameOption.isSelected()) {
            username = account.unclaimed_profile.username;
        } else if (mFirstUsernameOption.isSelected()) {
            username = account.username;
        } else {
            Toast.makeText(getActivity(), R.string.no_name_selected_error, Toast.LENGTH_SHORT).show();
            return;
        }
        setControlsEnabled(false);

        getLoginManager().claimProfile(username);
    }

    @Override
    public void onError(LoginManager.Error error) {
        resetAfterError();
    }

    private void resetAfterError() {
        // The error may arrive after the fragment is detached or its view destroyed; touching the
        // views or showing a toast then would fail, so it is dropped.
        if (getActivity() == null || getView() == null) {
            return;
        }

        setControlsEnabled(true);
        Toast.makeText(getActivity(), R.string.Notification_ErrorTitle, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onBackPressed() {
        showCancelDialog();
        return true;
    }
}
