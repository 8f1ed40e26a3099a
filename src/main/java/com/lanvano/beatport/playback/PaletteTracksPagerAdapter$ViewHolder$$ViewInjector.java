/*
 * Binds the views of one palette pager page onto a PaletteTracksPagerAdapter.ViewHolder. inject
 * looks up each view by id in source, casts it to the field's type and stores it, and attaches
 * click listeners that forward taps on play/pause, next and previous to the holder's handler
 * methods. reset clears the view fields again but leaves the click listeners on the views.
 */
package com.lanvano.beatport.playback;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class PaletteTracksPagerAdapter$ViewHolder$$ViewInjector {
  /**
   * Each lookup passes a text naming the field or method that needs the view, so a layout missing
   * one of these ids fails with that name in the error instead of leaving a null field.
   */
  public static void inject(ButterKnife.Finder finder, final PaletteTracksPagerAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.slider_background_view, "field 'mSliderBackground'");
    target.mSliderBackground = view;
    view = finder.findRequiredView(source, R.id.titles_background, "field 'mTitlesBackground'");
    target.mTitlesBackground = view;
    view = finder.findRequiredView(source, R.id.artist_names, "field 'mArtistTextView'");
    target.mArtistTextView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.song_name, "field 'mSongTextView'");
    target.mSongTextView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.mix_name_text_view, "field 'mMixTextView'");
    target.mMixTextView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.player_controls_container, "field 'mPlayerControl'");
    target.mPlayerControl = view;
    view = finder.findRequiredView(source, R.id.waveform, "field 'mWaveformView'");
    target.mWaveformView = (com.lanvano.beatport.widgets.WaveformView) view;
    // This view is both a field and a click source, so it is cast and stored first and then gets
    // its listener.
    view = finder.findRequiredView(source, R.id.play_pause_button, "field 'mPlayPauseImageView' and method 'onPlayPausePressed'");
    target.mPlayPauseImageView = (android.widget.ImageView) view;
    // The debouncing listener filters taps that come in quick succession before calling doClick,
    // and it keeps a reference to target, which is why target is final.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPlayPausePressed();
        }
      });
    view = finder.findRequiredView(source, R.id.current_time, "field 'mCurrentTime'");
    target.mCurrentTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.full_time, "field 'mFullTime'");
    target.mFullTime = (android.widget.TextView) view;
    // Next and previous have no fields; their views are looked up only to attach listeners, so
    // reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.next_button, "method 'onNextPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onNextPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.previous_button, "method 'onPreviousPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPreviousPressed();
        }
      });
  }

  /**
   * Only fields are cleared; the listeners set in inject stay attached to the views and still
   * point at target.
   */
  public static void reset(PaletteTracksPagerAdapter.ViewHolder target) {
    target.mSliderBackground = null;
    target.mTitlesBackground = null;
    target.mArtistTextView = null;
    target.mSongTextView = null;
    target.mMixTextView = null;
    target.mPlayerControl = null;
    target.mWaveformView = null;
    target.mPlayPauseImageView = null;
    target.mCurrentTime = null;
    target.mFullTime = null;
  }
}
