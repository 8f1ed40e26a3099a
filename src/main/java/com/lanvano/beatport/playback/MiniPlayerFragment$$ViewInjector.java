/*
 * Binds MiniPlayerFragment's views and click handlers. inject looks up each view by id in the
 * given source and casts it into the matching field. It then attaches debounced click listeners
 * that call onPlayPressed and onPausePressed. The two buttons are required, so a missing id fails
 * with the given description. The text and progress views are optional and may stay null. reset
 * nulls every bound field so the fragment stops referencing those views.
 */
package com.lanvano.beatport.playback;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class MiniPlayerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lanvano.beatport.playback.MiniPlayerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.play_pause_button, "field 'mPlayButton' and method 'onPlayPressed'");
    target.mPlayButton = (android.widget.ImageView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPlayPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.pause_button, "field 'mPauseButton' and method 'onPausePressed'");
    target.mPauseButton = (android.widget.ImageView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPausePressed();
        }
      });
    // Optional lookups give null when the id is absent, so these fields may end up null.
    view = finder.findOptionalView(source, R.id.song_name);
    target.mSongNameTextView = (android.widget.TextView) view;
    view = finder.findOptionalView(source, R.id.artist_names);
    target.mArtistNamesTextView = (android.widget.TextView) view;
    view = finder.findOptionalView(source, R.id.track_progress_bar);
    target.mProgressBar = (android.widget.ProgressBar) view;
    view = finder.findOptionalView(source, R.id.track_buffer_bar);
    target.mBufferBar = (android.widget.ProgressBar) view;
  }

  public static void reset(com.lanvano.beatport.playback.MiniPlayerFragment target) {
    target.mPlayButton = null;
    target.mPauseButton = null;
    target.mSongNameTextView = null;
    target.mArtistNamesTextView = null;
    target.mProgressBar = null;
    target.mBufferBar = null;
  }
}
