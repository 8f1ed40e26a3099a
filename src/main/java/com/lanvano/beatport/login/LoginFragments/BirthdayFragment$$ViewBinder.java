/*
 * Wires a BirthdayFragment to its inflated layout. bind looks up the opt-in toggle, the birthday
 * selector and the let-me-in button, stores each one in the fragment's public field, and routes
 * its clicks to the matching fragment method. unbind nulls those fields so the fragment drops its
 * view references.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class BirthdayFragment$$ViewBinder<T extends com.lanvano.beatport.login.LoginFragments.BirthdayFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so a layout
    // missing any of the three views stops binding here instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.onboarding_opt_in_toggle, "field 'mOptInButton' and method 'onOptInClicked'");
    target.mOptInButton = finder.castView(view, R.id.onboarding_opt_in_toggle, "field 'mOptInButton'");
    // The debouncing listener swallows rapid repeat taps, so one quick burst calls onOptInClicked
    // once rather than flipping the toggle twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOptInClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.onboarding_birthday_selection, "field 'mBirthdayButton' and method 'onBirthdaySelectionButtonClicked'");
    target.mBirthdayButton = finder.castView(view, R.id.onboarding_birthday_selection, "field 'mBirthdayButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBirthdaySelectionButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.let_me_in, "field 'mLetMeInButton' and method 'letMeInClicked'");
    target.mLetMeInButton = finder.castView(view, R.id.let_me_in, "field 'mLetMeInButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.letMeInClicked();
      }
    });
  }

  /**
   * Only the fragment's fields are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mOptInButton = null;
    target.mBirthdayButton = null;
    target.mLetMeInButton = null;
  }
}
