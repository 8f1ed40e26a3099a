/*
 * Binds the two container fields of an ActionBarTitleView by id. Binding fails when either id is
 * missing from the source view, and unbind sets both fields back to null.
 */
package com.lanvano.beatport.widgets;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class ActionBarTitleView$$ViewBinder<T extends ActionBarTitleView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mFirstContainer = (View) finder.findRequiredView(source, R.id.first_container, "field 'mFirstContainer'");
    target.mSecondContainer = (View) finder.findRequiredView(source, R.id.second_container, "field 'mSecondContainer'");
  }

  /**
   * Nulling the fields drops the view references that the target holds.
   */
  @Override public void unbind(T target) {
    target.mFirstContainer = null;
    target.mSecondContainer = null;
  }
}
