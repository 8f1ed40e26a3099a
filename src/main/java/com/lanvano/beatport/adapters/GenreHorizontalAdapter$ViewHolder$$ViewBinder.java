/*
 * Connects a genre card's title, description, image and color bar to the view holder's fields.
 * Each is required, so a missing view makes the lookup fail with the quoted description. unbind
 * clears all four fields.
 */
package com.lanvano.beatport.adapters;

import android.view.View;

import com.lanvano.beatport.R;

public class GenreHorizontalAdapter$ViewHolder$$ViewBinder<T extends com.lanvano.beatport.adapters.GenreHorizontalAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    // The color bar is cast to the holder's ImageView type so the adapter can tint it.
    view = finder.findRequiredView(source, R.id.color_bar, "field 'colorBar'");
    target.colorBar = finder.castView(view, R.id.color_bar, "field 'colorBar'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.description = null;
    target.imageView = null;
    target.colorBar = null;
  }
}
