/*
 * Connects a TracksPagerAdapter.ViewHolder to the views of one inflated pager item. bind looks up
 * each required view by id, casts it into the holder's matching field, and attaches a debounced
 * click handler that forwards to the holder; unbind clears the same fields.
 */
package com.lanvano.beatport.playback;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class TracksPagerAdapter$ViewHolder$$ViewBinder<T extends TracksPagerAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description of the field, so a missing id fails with a message naming
   * that field. Every lookup writes a separate field, so their order does not matter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_view_container, "field 'mImageViewContainer'");
    target.mImageViewContainer = finder.castView(view, R.id.image_view_container, "field 'mImageViewContainer'");
    view = finder.findRequiredView(source, R.id.image, "field 'mAlbumImageView'");
    target.mAlbumImageView = finder.castView(view, R.id.image, "field 'mAlbumImageView'");
    view = finder.findRequiredView(source, R.id.song_name, "field 'mSongNameTextView'");
    target.mSongNameTextView = finder.castView(view, R.id.song_name, "field 'mSongNameTextView'");
    view = finder.findRequiredView(source, R.id.mix_name_text_view, "field 'mMixNameTextView'");
    target.mMixNameTextView = finder.castView(view, R.id.mix_name_text_view, "field 'mMixNameTextView'");
    view = finder.findRequiredView(source, R.id.artist_names, "field 'mArtistNameTextView'");
    target.mArtistNameTextView = finder.castView(view, R.id.artist_names, "field 'mArtistNameTextView'");
    view = finder.findRequiredView(source, R.id.player_titles_container, "field 'mTitlesContainer'");
    target.mTitlesContainer = finder.castView(view, R.id.player_titles_container, "field 'mTitlesContainer'");
    view = finder.findRequiredView(source, R.id.player_titles_wrapper, "field 'mTitlesWrapper'");
    target.mTitlesWrapper = finder.castView(view, R.id.player_titles_wrapper, "field 'mTitlesWrapper'");
    // infoIcon is typed as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.info_icon, "field 'infoIcon'");
    target.infoIcon = view;
    // The click target is the item's linear layout rather than infoIcon. The listener keeps a
    // reference to the target, calls onTrackInfoClicked on it, and is not removed by unbind.
    view = finder.findRequiredView(source, R.id.track_pager_item_linear_layout, "method 'onTrackInfoClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTrackInfoClicked();
      }
    });
  }

  /**
   * Nulls the eight fields set in bind, so the holder no longer refers to the item's views.
   */
  @Override public void unbind(T target) {
    target.mImageViewContainer = null;
    target.mAlbumImageView = null;
    target.mSongNameTextView = null;
    target.mMixNameTextView = null;
    target.mArtistNameTextView = null;
    target.mTitlesContainer = null;
    target.mTitlesWrapper = null;
    target.infoIcon = null;
  }
}
