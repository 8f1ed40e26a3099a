/*
 * Shows the first onboarding screen and passes each of its three choices (log in, sign up or skip)
 * straight to the login manager, which decides what comes next.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.UiUtils;
import com.lanvano.beatport.widgets.IconTextButton;

public class IntroFragment extends BaseLoginFragment {
  /**
   * This is the only view kept as a field; the login and sign-up buttons are reached only through
   * their click handlers.
   */
  @Bind(R.id.skip_login_button) IconTextButton mSkipLoginButton;

  public static IntroFragment createFragment() {
    IntroFragment intro = new IntroFragment();
    return intro;
  }

  public IntroFragment() {
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LayoutInflater localInflater = getActivity().getLayoutInflater();
    View root = localInflater.inflate(R.layout.fragment_intro, container, false);
    ButterKnife.bind(this, root);
    UiUtils.animateViewEntrance(root);
    return root;
  }

  @OnClick(R.id.login_button)
  public void onLoginButtonClicked() {
    getLoginManager().loginSelected();
  }

  @OnClick(R.id.signup_button)
  public void onSignupClicked() {
    getLoginManager().createAccountSelected();
  }

  @OnClick(R.id.skip_login_button)
  public void skipLoginButton() {
    getLoginManager().skipLoginSelected();
  }

  @Override
  public boolean onBackPressed() {
    // Back finishes the hosting activity instead of only leaving this screen, and returning true
    // marks the press as consumed.
    getActivity().finish();
    return true;
  }
}
