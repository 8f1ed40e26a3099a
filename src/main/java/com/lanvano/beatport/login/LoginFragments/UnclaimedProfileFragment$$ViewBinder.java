/*
 * Wires the unclaimed-profile layout to UnclaimedProfileFragment. bind looks up each required view
 * in source, stores it in the matching field, and gives the three options/button a debounced click
 * listener that calls the fragment's handler. unbind clears the fields again. bind has to run
 * after inflation and before any handler reads the fields.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class UnclaimedProfileFragment$$ViewBinder<T extends com.lanvano.beatport.login.LoginFragments.UnclaimedProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description only feeds the error raised when the id is missing; findRequiredView
    // fails rather than returning null.
    view = finder.findRequiredView(source, R.id.first_username_option, "field 'mFirstUsernameOption' and method 'onFirstUsernameClicked'");
    target.mFirstUsernameOption = finder.castView(view, R.id.first_username_option, "field 'mFirstUsernameOption'");
    // The debouncing listener drops a second click that arrives before the first is handled, so a
    // double tap does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFirstUsernameClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.second_username_option, "field 'mSecondUsernameOption' and method 'onSecondUsernameClicked'");
    target.mSecondUsernameOption = finder.castView(view, R.id.second_username_option, "field 'mSecondUsernameOption'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSecondUsernameClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.save_username_button, "field 'mSaveUsernameButton' and method 'onSaveUsernamePressed'");
    target.mSaveUsernameButton = finder.castView(view, R.id.save_username_button, "field 'mSaveUsernameButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSaveUsernamePressed();
      }
    });
    view = finder.findRequiredView(source, R.id.user_url, "field 'mUserUrlTextView'");
    target.mUserUrlTextView = finder.castView(view, R.id.user_url, "field 'mUserUrlTextView'");
  }

  /**
   * Nulls the view fields so the fragment holds no views once its layout is gone; the click
   * listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mFirstUsernameOption = null;
    target.mSecondUsernameOption = null;
    target.mSaveUsernameButton = null;
    target.mUserUrlTextView = null;
  }
}
