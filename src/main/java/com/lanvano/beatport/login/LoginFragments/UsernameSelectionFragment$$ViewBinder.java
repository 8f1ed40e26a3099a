/*
 * Binds the username-selection layout to UsernameSelectionFragment. bind fills the username field,
 * description text and save button from source and makes a debounced click on the button call
 * saveUsernameButtonClicked. unbind nulls those three fields.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class UsernameSelectionFragment$$ViewBinder<T extends com.lanvano.beatport.login.LoginFragments.UsernameSelectionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.username, "field 'mUsername'");
    target.mUsername = finder.castView(view, R.id.username, "field 'mUsername'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    // Only the save button gets a click listener here; the keyboard Done action on the edit field
    // is wired by the fragment itself.
    view = finder.findRequiredView(source, R.id.save_username_button, "field 'mUsernameButton' and method 'saveUsernameButtonClicked'");
    target.mUsernameButton = finder.castView(view, R.id.save_username_button, "field 'mUsernameButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.saveUsernameButtonClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mUsername = null;
    target.mDescription = null;
    target.mUsernameButton = null;
  }
}
