/*
 * Copies the username field from the inflated dialog layout into
 * ChangeUsernameDialogFragment.mEditText and clears it again on unbind.
 */
package com.lanvano.beatport.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class ChangeUsernameDialogFragment$$ViewBinder<T extends com.lanvano.beatport.settings.ChangeUsernameDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.username, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.username, "field 'mEditText'");
  }

  @Override public void unbind(T target) {
    target.mEditText = null;
  }
}
