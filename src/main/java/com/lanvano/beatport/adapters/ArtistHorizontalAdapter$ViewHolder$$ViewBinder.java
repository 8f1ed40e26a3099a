/*
 * Fills an artist view holder from its item view. The name text and image must exist. The heart
 * icon and heart count use lookups that accept a missing view, so those two fields may be null.
 * unbind clears all four fields, so the holder drops its view references.
 */
package com.lanvano.beatport.adapters;

import android.view.View;

import com.lanvano.beatport.R;

public class ArtistHorizontalAdapter$ViewHolder$$ViewBinder<T extends com.lanvano.beatport.adapters.ArtistHorizontalAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.artist_names, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.artist_names, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findOptionalView(source, R.id.hearted_imageview, null);
    target.heartView = finder.castView(view, R.id.hearted_imageview, "field 'heartView'");
    view = finder.findOptionalView(source, R.id.heart_count, null);
    target.heartCountTextView = finder.castView(view, R.id.heart_count, "field 'heartCountTextView'");
  }

  @Override public void unbind(T target) {
    target.nameTextView = null;
    target.imageView = null;
    target.heartView = null;
    target.heartCountTextView = null;
  }
}
