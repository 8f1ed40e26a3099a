/*
 * Fills a ListReferencesHorizontalAdapter.ViewHolder's image, name, track count, duration and
 * metadata container fields with the views found by id under the source, and nulls those fields on
 * unbind.
 */
package com.lanvano.beatport.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class ListReferencesHorizontalAdapter$ViewHolder$$ViewBinder<T extends ListReferencesHorizontalAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view here is required, so a layout that lacks any of these ids makes binding throw
   * instead of leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.playlist_name_textview, "field 'playlistName'");
    target.playlistName = finder.castView(view, R.id.playlist_name_textview, "field 'playlistName'");
    view = finder.findRequiredView(source, R.id.songs, "field 'trackNumber'");
    target.trackNumber = finder.castView(view, R.id.songs, "field 'trackNumber'");
    view = finder.findRequiredView(source, R.id.duration, "field 'duration'");
    target.duration = finder.castView(view, R.id.duration, "field 'duration'");
    view = finder.findRequiredView(source, R.id.playlist_metadata_layout, "field 'metadataLayout'");
    target.metadataLayout = finder.castView(view, R.id.playlist_metadata_layout, "field 'metadataLayout'");
  }

  /**
   * Clearing the fields lets the holder drop its references to the views once unbound.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.playlistName = null;
    target.trackNumber = null;
    target.duration = null;
    target.metadataLayout = null;
  }
}
