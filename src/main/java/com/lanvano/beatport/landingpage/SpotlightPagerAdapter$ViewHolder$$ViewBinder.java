/*
 * Binds the views of a SpotlightPagerAdapter.ViewHolder by resource id and routes taps on the
 * heart count frame to its heartButtonClicked method. bind must run before the holder's fields are
 * read, and unbind sets those fields back to null.
 */
package com.lanvano.beatport.landingpage;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class SpotlightPagerAdapter$ViewHolder$$ViewBinder<T extends SpotlightPagerAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when an id is absent, so the item
    // layout must contain each of these ids.
    view = finder.findRequiredView(source, R.id.image, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.image, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.artist_names, "field 'mArtistNameView'");
    target.mArtistNameView = finder.castView(view, R.id.artist_names, "field 'mArtistNameView'");
    view = finder.findRequiredView(source, R.id.heart_count, "field 'mHeartCountView'");
    target.mHeartCountView = finder.castView(view, R.id.heart_count, "field 'mHeartCountView'");
    view = finder.findRequiredView(source, R.id.ripple_view, "field 'mRippleView'");
    target.mRippleView = finder.castView(view, R.id.ripple_view, "field 'mRippleView'");
    view = finder.findRequiredView(source, R.id.heart_count_ripple_view, "field 'mHeartCountRippleView'");
    target.mHeartCountRippleView = finder.castView(view, R.id.heart_count_ripple_view, "field 'mHeartCountRippleView'");
    view = finder.findRequiredView(source, R.id.heart_count_frame_layout, "method 'heartButtonClicked'");
    // The debouncing listener drops a click that comes too soon after another, so a quick double
    // tap toggles the heart once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.heartButtonClicked();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener on the heart frame stays set.
   */
  @Override public void unbind(T target) {
    target.mImageView = null;
    target.mArtistNameView = null;
    target.mHeartCountView = null;
    target.mRippleView = null;
    target.mHeartCountRippleView = null;
  }
}
