/*
 * Connects the settings layout to SettingsFragment's fields and click methods. bind finds each
 * view by id in source, casts it and stores it in the matching target field, then attaches a
 * DebouncingOnClickListener that forwards clicks to the target's handler method. unbind sets the
 * stored fields back to null. findRequiredView fails when an id is missing from the layout, and
 * the quoted text names the field or method that needed it, so the error points at the right
 * member. Bind order follows the layout ids one by one, and nothing depends on that order.
 */
package com.lanvano.beatport.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The two section containers only get fields. No click handler is attached to them.
    view = finder.findRequiredView(source, R.id.dev_section, "field 'mDevSection'");
    target.mDevSection = finder.castView(view, R.id.dev_section, "field 'mDevSection'");
    view = finder.findRequiredView(source, R.id.account_section, "field 'mAccountSection'");
    target.mAccountSection = finder.castView(view, R.id.account_section, "field 'mAccountSection'");
    // When one view is used as both a field and a click target, the description names both, so a
    // missing-view error reports both uses.
    view = finder.findRequiredView(source, R.id.birthday_selection, "field 'mBirthdayButton' and method 'onBirthdaySelectionButtonClicked'");
    target.mBirthdayButton = finder.castView(view, R.id.birthday_selection, "field 'mBirthdayButton'");
    // The listener captures the final target. unbind only clears fields and leaves these listeners
    // in place, so they still call the target's method afterwards.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthdaySelectionButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.username_selection, "field 'mUsernameButton' and method 'onUsernameSelectionButtonClicked'");
    target.mUsernameButton = finder.castView(view, R.id.username_selection, "field 'mUsernameButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUsernameSelectionButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.password_selection, "field 'mPasswordButton' and method 'onPasswordSelectionButtonClicked'");
    target.mPasswordButton = finder.castView(view, R.id.password_selection, "field 'mPasswordButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPasswordSelectionButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.logout_button, "field 'logoutButton' and method 'onLogoutButtonClicked'");
    target.logoutButton = finder.castView(view, R.id.logout_button, "field 'logoutButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onLoginButtonClicked'");
    target.loginButton = finder.castView(view, R.id.login_button, "field 'loginButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginButtonClicked();
      }
    });
    // A click on the switch goes to togglePrefetch, which flips the checked state itself instead
    // of relying on the widget.
    view = finder.findRequiredView(source, R.id.prefetch_switch, "field 'mPrefetchSwitch' and method 'togglePrefetch'");
    target.mPrefetchSwitch = finder.castView(view, R.id.prefetch_switch, "field 'mPrefetchSwitch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.togglePrefetch();
      }
    });
    view = finder.findRequiredView(source, R.id.disable_account, "field 'mDisableAccountButton' and method 'disableAccount'");
    target.mDisableAccountButton = finder.castView(view, R.id.disable_account, "field 'mDisableAccountButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disableAccount();
      }
    });
    // The three developer buttons have no field, only a method, so nothing is stored for them and
    // unbind has nothing to clear.
    view = finder.findRequiredView(source, R.id.refresh_access_token, "method 'refreshAccessToken'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshAccessToken();
      }
    });
    view = finder.findRequiredView(source, R.id.messup_access_token, "method 'messupAccessToken'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.messupAccessToken();
      }
    });
    view = finder.findRequiredView(source, R.id.messup_refresh_token, "method 'messupRefreshToken'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.messupRefreshToken();
      }
    });
  }

  /**
   * Nulls the nine fields that bind assigned.
   */
  @Override public void unbind(T target) {
    target.mDevSection = null;
    target.mAccountSection = null;
    target.mBirthdayButton = null;
    target.mUsernameButton = null;
    target.mPasswordButton = null;
    target.logoutButton = null;
    target.loginButton = null;
    target.mPrefetchSwitch = null;
    target.mDisableAccountButton = null;
  }
}
