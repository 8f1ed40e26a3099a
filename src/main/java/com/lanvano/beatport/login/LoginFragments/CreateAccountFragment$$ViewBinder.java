/*
 * Binds a CreateAccountFragment to its layout. The email, username and password inputs are looked
 * up and cast into the fragment's fields. The sign-up and have-an-account buttons are stored too
 * and given click listeners that call onSignupClicked and onHaveAccountClicked. unbind clears all
 * five fields.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class CreateAccountFragment$$ViewBinder<T extends com.lanvano.beatport.login.LoginFragments.CreateAccountFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The three text inputs get no listeners here; the fragment's setupValidation later installs
    // their focus, editor-action and text-change handling.
    target.mEmailView = finder.castView(finder.findRequiredView(source, R.id.email, "field 'mEmailView'"), R.id.email, "field 'mEmailView'");
    target.mUsernameView = finder.castView(finder.findRequiredView(source, R.id.username, "field 'mUsernameView'"), R.id.username, "field 'mUsernameView'");
    target.mPasswordView = finder.castView(finder.findRequiredView(source, R.id.password, "field 'mPasswordView'"), R.id.password, "field 'mPasswordView'");
    view = finder.findRequiredView(source, R.id.signup_button, "field 'mSignupButton' and method 'onSignupClicked'");
    target.mSignupButton = finder.castView(view, R.id.signup_button, "field 'mSignupButton'");
    // Debouncing keeps a quick double tap from running submitForm twice and sending two account
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSignupClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.already_have_account_button, "field 'mHaveAccountButton' and method 'onHaveAccountClicked'");
    target.mHaveAccountButton = finder.castView(view, R.id.already_have_account_button, "field 'mHaveAccountButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHaveAccountClicked();
      }
    });
  }

  /**
   * Each view that bind stored is nulled here, so the list must change whenever a bound field is
   * added or removed.
   */
  @Override public void unbind(T target) {
    target.mEmailView = null;
    target.mUsernameView = null;
    target.mPasswordView = null;
    target.mSignupButton = null;
    target.mHaveAccountButton = null;
  }
}
