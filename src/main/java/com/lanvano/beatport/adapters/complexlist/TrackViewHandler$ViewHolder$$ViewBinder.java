/*
 * Generated binder that wires a TrackViewHandler.ViewHolder to its inflated row. bind looks up
 * each required child by id, casts it to the declared field type, then reads three dimension
 * resources in pixels through the source's context. unbind nulls every view reference and leaves
 * the dimension fields as they are.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class TrackViewHandler$ViewHolder$$ViewBinder<T extends TrackViewHandler.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup passes a description naming the field; findRequiredView reports it when the id
    // is absent, and castView reports it again when the found view does not match the field's
    // type.
    target.frontView = finder.castView((View) finder.findRequiredView(source, R.id.front, "field 'frontView'"), R.id.front, "field 'frontView'");
    target.albumImage = finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'albumImage'"), R.id.image, "field 'albumImage'");
    target.rankTextView = finder.castView((View) finder.findRequiredView(source, R.id.chart_postion_text, "field 'rankTextView'"), R.id.chart_postion_text, "field 'rankTextView'");
    // The divider and the metadata container are declared as plain View, so the result is only
    // cast to View and castView is skipped.
    target.divider = (View) finder.findRequiredView(source, R.id.divider, "field 'divider'");
    // Title and subtitle use the framework ids text1 and text2 rather than app ids, so the row
    // layout must declare those framework ids.
    target.title = finder.castView((View) finder.findRequiredView(source, android.R.id.text1, "field 'title'"), android.R.id.text1, "field 'title'");
    target.subTextView = finder.castView((View) finder.findRequiredView(source, android.R.id.text2, "field 'subTextView'"), android.R.id.text2, "field 'subTextView'");
    target.mixTextView = finder.castView((View) finder.findRequiredView(source, R.id.remix_text_view, "field 'mixTextView'"), R.id.remix_text_view, "field 'mixTextView'");
    target.playsTextView = finder.castView((View) finder.findRequiredView(source, R.id.plays_count, "field 'playsTextView'"), R.id.plays_count, "field 'playsTextView'");
    target.mixType = finder.castView((View) finder.findRequiredView(source, R.id.mix_format, "field 'mixType'"), R.id.mix_format, "field 'mixType'");
    target.heartedImageView = finder.castView((View) finder.findRequiredView(source, R.id.hearted_imageview, "field 'heartedImageView'"), R.id.hearted_imageview, "field 'heartedImageView'");
    target.heartedTextView = finder.castView((View) finder.findRequiredView(source, R.id.hearted_count_textview, "field 'heartedTextView'"), R.id.hearted_count_textview, "field 'heartedTextView'");
    target.heartedBackView = finder.castView((View) finder.findRequiredView(source, R.id.heart_button, "field 'heartedBackView'"), R.id.heart_button, "field 'heartedBackView'");
    target.trackMetadataContainer = (View) finder.findRequiredView(source, R.id.track_metadata_container, "field 'trackMetadataContainer'");
    target.durationTextView = finder.castView((View) finder.findRequiredView(source, R.id.duration, "field 'durationTextView'"), R.id.duration, "field 'durationTextView'");
    target.durationIconImageView = finder.castView((View) finder.findRequiredView(source, R.id.duration_icon, "field 'durationIconImageView'"), R.id.duration_icon, "field 'durationIconImageView'");
    // Dimensions are resolved from the source's context so they follow its configuration;
    // getDimensionPixelSize rounds to whole pixels and keeps any nonzero size at least one pixel.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mDefaultPageMargin = res.getDimensionPixelSize(R.dimen.default_page_margin);
    target.mVerticalAlbumSize = res.getDimensionPixelSize(R.dimen.vertical_album_size);
    target.mTrackRankSize = res.getDimensionPixelSize(R.dimen.track_rank_size);
  }

  /**
   * Only view fields are cleared; the three pixel sizes are primitives and keep their values until
   * the next bind overwrites them.
   */
  @Override public void unbind(T target) {
    target.frontView = null;
    target.albumImage = null;
    target.rankTextView = null;
    target.divider = null;
    target.title = null;
    target.subTextView = null;
    target.mixTextView = null;
    target.playsTextView = null;
    target.mixType = null;
    target.heartedImageView = null;
    target.heartedTextView = null;
    target.heartedBackView = null;
    target.trackMetadataContainer = null;
    target.durationTextView = null;
    target.durationIconImageView = null;
  }
}
