/*
 * Fills a TracksHorizontalAdapter.ViewHolder's view fields with the views found by id under the
 * source. It also wires the play-status and extra-options views to the holder's click handlers.
 * Every view is required, so a layout missing any of these ids makes binding throw. Unbind nulls
 * every field but leaves the click listeners on the views.
 */
package com.lanvano.beatport.adapters;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class TracksHorizontalAdapter$ViewHolder$$ViewBinder<T extends TracksHorizontalAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ripple_view, "field 'rippleView'");
    target.rippleView = finder.castView(view, R.id.ripple_view, "field 'rippleView'");
    // Name and artist use the platform's text1 and text2 ids rather than app ids.
    view = finder.findRequiredView(source, android.R.id.text1, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, android.R.id.text1, "field 'nameTextView'");
    view = finder.findRequiredView(source, android.R.id.text2, "field 'artistTextView'");
    target.artistTextView = finder.castView(view, android.R.id.text2, "field 'artistTextView'");
    view = finder.findRequiredView(source, R.id.chart_postion_text, "field 'mChartPosition'");
    target.mChartPosition = finder.castView(view, R.id.chart_postion_text, "field 'mChartPosition'");
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.hearted_count_textview, "field 'heartCountTextView'");
    target.heartCountTextView = finder.castView(view, R.id.hearted_count_textview, "field 'heartCountTextView'");
    view = finder.findRequiredView(source, R.id.duration, "field 'durationTextView'");
    target.durationTextView = finder.castView(view, R.id.duration, "field 'durationTextView'");
    view = finder.findRequiredView(source, R.id.hearted_imageview, "field 'heartView'");
    target.heartView = finder.castView(view, R.id.hearted_imageview, "field 'heartView'");
    // The duration icon and the metadata container are kept as plain Views, so no cast is applied
    // to them.
    view = finder.findRequiredView(source, R.id.duration_icon, "field 'durationIcon'");
    target.durationIcon = view;
    view = finder.findRequiredView(source, R.id.remix_text_view, "field 'mixTextView'");
    target.mixTextView = finder.castView(view, R.id.remix_text_view, "field 'mixTextView'");
    view = finder.findRequiredView(source, R.id.plays_count, "field 'playCountTextView'");
    target.playCountTextView = finder.castView(view, R.id.plays_count, "field 'playCountTextView'");
    view = finder.findRequiredView(source, R.id.track_metadata_container, "field 'trackMetadataContainer'");
    target.trackMetadataContainer = view;
    view = finder.findRequiredView(source, R.id.mix_format, "field 'mixFormatTextView'");
    target.mixFormatTextView = finder.castView(view, R.id.mix_format, "field 'mixFormatTextView'");
    // The description string appears in the error if the view is missing, and it names both the
    // field and its click method.
    view = finder.findRequiredView(source, R.id.play_status_image, "field 'playStatusImageView' and method 'onPlayStatusClicked'");
    target.playStatusImageView = finder.castView(view, R.id.play_status_image, "field 'playStatusImageView'");
    // Clicks are forwarded to onPlayStatusClicked. ButterKnife's debouncing ignores further clicks
    // until a reset posted after the previous click has run, so a fast double tap sends one
    // play/pause intent.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onPlayStatusClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.extra_options_menu, "field 'extraOptionsMenu' and method 'onExtraOptionsClicked'");
    target.extraOptionsMenu = finder.castView(view, R.id.extra_options_menu, "field 'extraOptionsMenu'");
    // Extra-options clicks are debounced the same way and forwarded to onExtraOptionsClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onExtraOptionsClicked(v);
      }
    });
  }

  /**
   * Only the fields are cleared; the listeners set in bind stay on the views and still point at
   * the target.
   */
  @Override public void unbind(T target) {
    target.rippleView = null;
    target.nameTextView = null;
    target.artistTextView = null;
    target.mChartPosition = null;
    target.imageView = null;
    target.heartCountTextView = null;
    target.durationTextView = null;
    target.heartView = null;
    target.durationIcon = null;
    target.mixTextView = null;
    target.playCountTextView = null;
    target.trackMetadataContainer = null;
    target.mixFormatTextView = null;
    target.playStatusImageView = null;
    target.extraOptionsMenu = null;
  }
}
