/*
 * Binds the header title and action text fields of an EventSearchView by id; each view must exist
 * in the source and is cast to TextView, and unbind nulls both fields.
 */
package com.lanvano.beatport.widgets;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class EventSearchView$$ViewBinder<T extends EventSearchView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // castView checks the found view against the field type, so a view under this id that is not a
    // TextView fails at bind time.
    target.mTitleTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.header_title, "field 'mTitleTextView'"), R.id.header_title, "field 'mTitleTextView'");
    target.mHeaderActionTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.header_action_textview, "field 'mHeaderActionTextView'"), R.id.header_action_textview, "field 'mHeaderActionTextView'");
  }

  @Override public void unbind(T target) {
    target.mTitleTextView = null;
    target.mHeaderActionTextView = null;
  }
}
