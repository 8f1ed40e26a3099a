/*
 * Binds TripwireFragment's views by id. Three views become fields, and three buttons send clicks
 * to the fragment's handler methods. bind must run on the inflated layout before those fields are
 * used, and unbind clears them afterwards.
 */
package com.lanvano.beatport.tripwire;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class TripwireFragment$$ViewBinder<T extends TripwireFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bg_color_overlay, "field 'mBgColorOverlay'");
    target.mBgColorOverlay = finder.castView(view, R.id.bg_color_overlay, "field 'mBgColorOverlay'");
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
    // The description string covers both the field and the click method, so the error for a
    // missing view names everything that depended on it.
    view = finder.findRequiredView(source, R.id.back_button, "field 'mBackButton' and method 'onBackButtonClicked'");
    target.mBackButton = finder.castView(view, R.id.back_button, "field 'mBackButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackButtonClicked();
      }
    });
    // Signup and login have no field; the looked-up view is used only to attach its listener.
    view = finder.findRequiredView(source, R.id.signup_button, "method 'onSignupButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSignupButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.login_button, "method 'onLoginButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginButtonClicked();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mBgColorOverlay = null;
    target.mContent = null;
    target.mBackButton = null;
  }
}
