/*
 * Butter Knife binder that looks up the limited-account layout's name label and heart toggle and
 * stores them in the fragment's fields, failing if either view is absent, then clears those fields
 * on unbind.
 */
package com.lanvano.beatport.accounts;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class LimitedAccountFragment$$ViewBinder<T extends LimitedAccountFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.limited_profile_name, "field 'mAccountNameTextView'");
    target.mAccountNameTextView = finder.castView(view, R.id.limited_profile_name, "field 'mAccountNameTextView'");
    view = finder.findRequiredView(source, R.id.heart_button, "field 'mHeartButton'");
    target.mHeartButton = finder.castView(view, R.id.heart_button, "field 'mHeartButton'");
  }

  /**
   * Only the two field references are cleared, because bind attached no listeners.
   */
  @Override public void unbind(T target) {
    target.mAccountNameTextView = null;
    target.mHeartButton = null;
  }
}
