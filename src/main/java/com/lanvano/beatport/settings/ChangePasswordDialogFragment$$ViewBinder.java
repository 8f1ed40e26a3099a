/*
 * Copies the old- and new-password views from the inflated dialog layout into
 * ChangePasswordDialogFragment's fields. findRequiredView fails if either ID is missing.
 */
package com.lanvano.beatport.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class ChangePasswordDialogFragment$$ViewBinder<T extends com.lanvano.beatport.settings.ChangePasswordDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.current_password, "field 'mOldPassword'");
    target.mOldPassword = finder.castView(view, R.id.current_password, "field 'mOldPassword'");
    view = finder.findRequiredView(source, R.id.new_password, "field 'mNewPassword'");
    target.mNewPassword = finder.castView(view, R.id.new_password, "field 'mNewPassword'");
  }

  /**
   * Clears both fields so the fragment holds no view references after unbind.
   */
  @Override public void unbind(T target) {
    target.mOldPassword = null;
    target.mNewPassword = null;
  }
}
