/*
 * Binds the settings button in the login layout to LoginActivity.settingsButtonClicked, after the
 * base binder has bound the views it handles for BaseActivity.
 */
package com.lanvano.beatport.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity$$ViewBinder;

public class LoginActivity$$ViewBinder<T extends com.lanvano.beatport.login.LoginActivity> extends BaseActivity$$ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.settings_button, "method 'settingsButtonClicked'");
    // The debouncing listener filters rapid repeat taps, so settings is not opened twice by one
    // quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.settingsButtonClicked();
      }
    });
  }

  /**
   * No listener is cleared here; unbinding only defers to the base binder.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

  }
}
