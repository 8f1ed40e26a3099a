/*
 * Binds a StyledEditText to the views of its inflated layout. Each required view is found by id
 * and cast into its field, the password button gets a click handler that calls onTogglePassword,
 * and three colors are read from resources into int fields. StyledEditText calls this through
 * ButterKnife.bind right after inflating, so the views must already exist by then.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class StyledEditText$$ViewBinder<T extends StyledEditText> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'mIconView'");
    target.mIconView = finder.castView(view, R.id.icon, "field 'mIconView'");
    view = finder.findRequiredView(source, R.id.error_text_view, "field 'mErrorTextView'");
    target.mErrorTextView = finder.castView(view, R.id.error_text_view, "field 'mErrorTextView'");
    // One lookup serves both the field and the click binding.
    view = finder.findRequiredView(source, R.id.show_password_button, "field 'mShowPasswordButton' and method 'onTogglePassword'");
    target.mShowPasswordButton = finder.castView(view, R.id.show_password_button, "field 'mShowPasswordButton'");
    // DebouncingOnClickListener drops extra clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onTogglePassword();
      }
    });
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mFoucsColor = res.getColor(R.color.beatport_primary_green);
    target.mDefaultColor = res.getColor(R.color.primary_text_white);
    target.mErrorColor = res.getColor(R.color.beatport_light_red);
  }

  /**
   * Only view references are cleared; the color ints stay set.
   */
  @Override public void unbind(T target) {
    target.mIconView = null;
    target.mErrorTextView = null;
    target.mShowPasswordButton = null;
  }
}
