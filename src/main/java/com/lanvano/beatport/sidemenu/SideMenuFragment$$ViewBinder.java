/*
 * Wires the fragment's header fields to views found under the given source: the profile image, the
 * logged-in details container, the tripwire button, the handle text and the name text. Each lookup
 * must find its id or binding fails, and the error names the field.
 */
package com.lanvano.beatport.sidemenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class SideMenuFragment$$ViewBinder<T extends SideMenuFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView casts the found view to the field's declared type, here ImageView.
    view = finder.findRequiredView(source, R.id.profile_image, "field 'headerBackgroundImageView'");
    target.headerBackgroundImageView = finder.castView(view, R.id.profile_image, "field 'headerBackgroundImageView'");
    view = finder.findRequiredView(source, R.id.logged_in_user_details, "field 'loggedInUserDetailsContainer'");
    target.loggedInUserDetailsContainer = finder.castView(view, R.id.logged_in_user_details, "field 'loggedInUserDetailsContainer'");
    view = finder.findRequiredView(source, R.id.tripwire_button, "field 'tripwireTextView'");
    target.tripwireTextView = finder.castView(view, R.id.tripwire_button, "field 'tripwireTextView'");
    view = finder.findRequiredView(source, R.id.handle_text_view, "field 'handleTextView'");
    target.handleTextView = finder.castView(view, R.id.handle_text_view, "field 'handleTextView'");
    view = finder.findRequiredView(source, R.id.name_text_view, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.name_text_view, "field 'nameTextView'");
  }

  /**
   * Clears all five fields, so using them again needs a fresh bind.
   */
  @Override public void unbind(T target) {
    target.headerBackgroundImageView = null;
    target.loggedInUserDetailsContainer = null;
    target.tripwireTextView = null;
    target.handleTextView = null;
    target.nameTextView = null;
  }
}
