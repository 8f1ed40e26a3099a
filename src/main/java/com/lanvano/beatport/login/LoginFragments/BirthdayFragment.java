/*
 * Collects a birthday and an opt-in choice during onboarding and hands them to the login manager.
 * The birthday button opens a date picker with this fragment as its listener, and onDateSet stores
 * the date and relabels the button. Let-me-in locks the form and calls saveBirthday. onError shows
 * the message and unlocks the form.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.dialogs.BirthdayDialogPicker;
import com.lanvano.beatport.login.LoginManager;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.utils.UiUtils;
import com.lanvano.beatport.widgets.IconTextButton;
import com.lanvano.beatport.widgets.OnboardingButton;

public class BirthdayFragment extends BaseLoginFragment implements DatePickerDialog.OnDateSetListener {
  @Bind(R.id.onboarding_opt_in_toggle) public IconTextButton mOptInButton;
  @Bind(R.id.onboarding_birthday_selection) public IconTextButton mBirthdayButton;

  @Bind(R.id.let_me_in) public OnboardingButton mLetMeInButton;

  /**
   * Integer.MIN_VALUE marks a date part not yet chosen. All three stay at it until onDateSet runs,
   * and they are passed as they are to the picker and to saveBirthday.
   */
  private int birthYear = Integer.MIN_VALUE;
  private int birthMonth = Integer.MIN_VALUE;
  private int birthDay = Integer.MIN_VALUE;
  private boolean optedIn;

  public static BirthdayFragment createFragment() {
    BirthdayFragment fragment = new BirthdayFragment();
    return fragment;
  }

  public BirthdayFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AnalyticsManager.getInstance().trackControllerOpened(AnalyticsManager.ControllerType.Birthday);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LayoutInflater localInflater = getActivity().getLayoutInflater();
    View root = localInflater.inflate(R.layout.fragment_birthday, container, false);
    UiUtils.animateViewEntrance(root);
    ButterKnife.bind(this, root);
    return root;
  }

  @OnClick(R.id.let_me_in)
  public void letMeInClicked() {
    // Disabling first blocks a second submit while the save is pending; here only onError turns
    // the form back on.
    setFormEnabled(false);
    getLoginManager().saveBirthday(birthYear, birthMonth, birthDay, optedIn);
  }

  @Override public void onError(LoginManager.Error error) {
    Toast.makeText(getActivity(), error.message, Toast.LENGTH_LONG).show();
    setFormEnabled(true);
  }

  @OnClick(R.id.onboarding_opt_in_toggle)
  public void onOptInClicked() {
    optedIn = !optedIn;
    // The button's selected state mirrors the flag, so its look tracks the value that will be
    // saved.
    mOptInButton.setSelected(optedIn);
  }

  @OnClick(R.id.onboarding_birthday_selection)
  public void onBirthdaySelectionButtonClicked() {
    BirthdayDialogPicker dialogFragment = BirthdayDialogPicker.createDialogFragment(this, birthYear, birthMonth, birthDay);
    dialogFragment.show(getChildFragmentManager(), "datePicker");
  }

  @Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    birthYear = year;
    // DatePickerDialog reports monthOfYear zero-based, so January is stored as 0 and passed that
    // way to both the label and saveBirthday.
    birthMonth = monthOfYear;
    birthDay = dayOfMonth;

    // The label shows only the month and year; the day is kept just for the save.
    mBirthdayButton.getTextView().setText(StringUtils.getBirthdayString(birthMonth, birthYear));
  }

  private void setFormEnabled(boolean enabled) {
    mOptInButton.setEnabled(enabled);
    mBirthdayButton.setEnabled(enabled);
    mLetMeInButton.setEnabled(enabled);

    mLetMeInButton.getProgressView().setVisibility(enabled ? View.GONE : View.VISIBLE);
  }

  @Override
  public boolean onBackPressed() {
    showCancelDialog();
    return true;
  }
}
