/*
 * Connects an event card's title, location, start-date and image views to the view holder's
 * fields. All four are required, so a layout missing any of them makes the lookup fail with the
 * quoted field description.
 */
package com.lanvano.beatport.adapters;

import android.view.View;

import com.lanvano.beatport.R;

public class EventHorizontalAdapter$ViewHolder$$ViewBinder<T extends com.lanvano.beatport.adapters.EventHorizontalAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = finder.castView(view, R.id.location, "field 'location'");
    view = finder.findRequiredView(source, R.id.starts, "field 'starts'");
    target.starts = finder.castView(view, R.id.starts, "field 'starts'");
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
  }

  /**
   * Clearing the fields lets the holder drop its references once the views are released.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.location = null;
    target.starts = null;
    target.imageView = null;
  }
}
