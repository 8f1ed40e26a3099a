/*
 * Wires the login fragment's inflated layout into its five view fields and hooks the
 * create-account and forgot-password views to the fragment's handler methods. bind looks each view
 * up by id and fails with the quoted field description when a view is missing or has the wrong
 * type; unbind clears the same five fields.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;
import com.lanvano.beatport.widgets.IconTextButton;
import com.lanvano.beatport.widgets.OnboardingButton;
import com.lanvano.beatport.widgets.StyledEditText;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mUsernameView = (StyledEditText) finder.castView((View) finder.findRequiredView(source, R.id.username, "field 'mUsernameView'"), R.id.username, "field 'mUsernameView'");
    target.mPasswordView = (StyledEditText) finder.castView((View) finder.findRequiredView(source, R.id.password, "field 'mPasswordView'"), R.id.password, "field 'mPasswordView'");
    target.mLoginButton = (OnboardingButton) finder.castView((View) finder.findRequiredView(source, R.id.login_button, "field 'mLoginButton'"), R.id.login_button, "field 'mLoginButton'");
    // One lookup serves both the field and the click handler, so its description names both uses.
    View view = (View) finder.findRequiredView(source, R.id.create_account_button, "field 'mCreateAccountButton' and method 'createAccountButton'");
    target.mCreateAccountButton = (IconTextButton) finder.castView(view, R.id.create_account_button, "field 'mCreateAccountButton'");
    // DebouncingOnClickListener drops rapid repeat clicks, so quick repeated taps do not each run
    // the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.createAccountButton();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.forgot_password_button, "field 'mForgotPasswordButton' and method 'forgotPasswordButton'");
    target.mForgotPasswordButton = (IconTextButton) finder.castView(view, R.id.forgot_password_button, "field 'mForgotPasswordButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.forgotPasswordButton();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mUsernameView = null;
    target.mPasswordView = null;
    target.mLoginButton = null;
    target.mCreateAccountButton = null;
    target.mForgotPasswordButton = null;
  }
}
