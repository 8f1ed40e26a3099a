/*
 * Connects ShowsFragment's search view: bind finds the required view with id event_search, casts
 * it to EventSearchView and stores it in mEventSearchView, and unbind sets that field back to
 * null.
 */
package com.lanvano.beatport.shows;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.widgets.EventSearchView;

public class ShowsFragment$$ViewBinder<T extends ShowsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.event_search, "field 'mEventSearchView'");
    target.mEventSearchView = (EventSearchView) finder.castView(view, R.id.event_search, "field 'mEventSearchView'");
  }

  @Override
  public void unbind(T target) {
    target.mEventSearchView = null;
  }
}
