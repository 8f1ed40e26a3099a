/*
 * Binds the reset-password fragment's email field and reset button from its layout and routes
 * clicks on the reset and back views to the fragment's handlers. Lookups fail with the quoted
 * description when a view is missing or has the wrong type.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;
import com.lanvano.beatport.widgets.OnboardingButton;
import com.lanvano.beatport.widgets.StyledEditText;

public class ResetPasswordFragment$$ViewBinder<T extends ResetPasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mEmailEditText = (StyledEditText) finder.castView((View) finder.findRequiredView(source, R.id.email, "field 'mEmailEditText'"), R.id.email, "field 'mEmailEditText'");
    View view = (View) finder.findRequiredView(source, R.id.reset_password_button, "field 'mResetPasswordButton' and method 'resetPasswordPressed'");
    target.mResetPasswordButton = (OnboardingButton) finder.castView(view, R.id.reset_password_button, "field 'mResetPasswordButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.resetPasswordPressed();
      }
    });
    // The back view is wired only to a method, so it has no field and unbind has nothing to clear
    // for it.
    view = (View) finder.findRequiredView(source, R.id.back_button, "method 'backToLoginButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backToLoginButton();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mEmailEditText = null;
    target.mResetPasswordButton = null;
  }
}
