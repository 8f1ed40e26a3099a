/*
 * Binds the loading spinner view from the given source into the fragment's mSpinner field, and
 * clears that field again on unbind.
 */
package com.lanvano.beatport.genre;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class BaseGenreFragment$$ViewBinder<T extends BaseGenreFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading_spinner, "field 'mSpinner'");
    target.mSpinner = view;
  }

  @Override public void unbind(T target) {
    target.mSpinner = null;
  }
}
