/*
 * Connects an IntroFragment to its layout. The skip button is kept in a field and its clicks call
 * skipLoginButton. The login and sign-up buttons are only looked up to attach listeners for
 * onLoginButtonClicked and onSignupClicked.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class IntroFragment$$ViewBinder<T extends com.lanvano.beatport.login.LoginFragments.IntroFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.skip_login_button, "field 'mSkipLoginButton' and method 'skipLoginButton'");
    target.mSkipLoginButton = finder.castView(view, R.id.skip_login_button, "field 'mSkipLoginButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.skipLoginButton();
      }
    });
    // No field is assigned for this view or the sign-up one, so unbind clears only
    // mSkipLoginButton. A missing id still fails binding.
    view = finder.findRequiredView(source, R.id.login_button, "method 'onLoginButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.signup_button, "method 'onSignupClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSignupClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mSkipLoginButton = null;
  }
}
