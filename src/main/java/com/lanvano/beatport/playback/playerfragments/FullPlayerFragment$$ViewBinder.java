/*
 * Connects FullPlayerFragment's annotated fields and click handlers to the views of its inflated
 * layout. bind looks up each required view id in the source and, where the field is narrower than
 * View, casts it to the field's type. It stores the view on the target, and for clickable ids
 * attaches a debounced listener that calls the matching handler method. It ends by resolving one
 * color resource from the source's context. unbind nulls every view field that bind set, so the
 * fragment's view fields are usable only between the two calls.
 */
package com.lanvano.beatport.playback.playerfragments;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.balysv.materialmenu.MaterialMenuView;
import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.CroppedTintedProgressBar;
import com.lanvano.beatport.widgets.HeartingImageView;
import com.lanvano.beatport.widgets.WaveformView;

/**
 * Typed on the fragment class, so the same binder also works for subclasses of FullPlayerFragment.
 */
public class FullPlayerFragment$$ViewBinder<T extends com.lanvano.beatport.playback.playerfragments.FullPlayerFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found with findRequiredView, which fails with the given description string if the
   * id is absent from the source. Because of this, a layout missing any of these ids cannot be
   * bound at all rather than leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.track_progress_bar, "field 'mBufferBar'");
    // castView reuses the description in its error when the found view is not of the field's
    // declared type, here CroppedTintedProgressBar.
    target.mBufferBar = finder.castView(view, R.id.track_progress_bar, "field 'mBufferBar'");
    view = finder.findRequiredView(source, R.id.play_pause_button, "field 'mPlayPauseButton' and method 'onPlayPausePressed'");
    target.mPlayPauseButton = finder.castView(view, R.id.play_pause_button, "field 'mPlayPauseButton'");
    // The debounced listener drops clicks that arrive before the previous debounced click has been
    // handled, so a quick double tap reaches onPlayPausePressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPlayPausePressed();
      }
    });
    view = finder.findRequiredView(source, R.id.shuffle_button, "field 'mShuffleButton' and method 'onShuffleClick'");
    target.mShuffleButton = finder.castView(view, R.id.shuffle_button, "field 'mShuffleButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShuffleClick();
      }
    });
    view = finder.findRequiredView(source, R.id.repeat_button, "field 'mRepeatButton' and method 'onRepeatClick'");
    target.mRepeatButton = finder.castView(view, R.id.repeat_button, "field 'mRepeatButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRepeatClick();
      }
    });
    view = finder.findRequiredView(source, R.id.full_time, "field 'mDurationTimeTextView'");
    target.mDurationTimeTextView = finder.castView(view, R.id.full_time, "field 'mDurationTimeTextView'");
    view = finder.findRequiredView(source, R.id.current_time, "field 'mCurrentTimeTextView'");
    target.mCurrentTimeTextView = finder.castView(view, R.id.current_time, "field 'mCurrentTimeTextView'");
    view = finder.findRequiredView(source, R.id.tracks_pager, "field 'mTracksPager'");
    target.mTracksPager = finder.castView(view, R.id.tracks_pager, "field 'mTracksPager'");
    view = finder.findRequiredView(source, R.id.player_controls_container, "field 'mControlsContainer' and method 'onTrackPagerPressed'");
    // The field is declared as plain View, so the found view is stored without a cast; the same
    // holds for the other containers assigned this way below.
    target.mControlsContainer = view;
    // The handler for this container does nothing, but registering a click listener makes the
    // container consume taps so they do not fall through to views behind it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTrackPagerPressed();
      }
    });
    view = finder.findRequiredView(source, R.id.waveform, "field 'mWaveform'");
    target.mWaveform = finder.castView(view, R.id.waveform, "field 'mWaveform'");
    view = finder.findRequiredView(source, R.id.playback_button_layout, "field 'mPlaybackButtonLayout'");
    target.mPlaybackButtonLayout = view;
    view = finder.findRequiredView(source, R.id.track_time_overlay, "field 'mTrackTimeOverlay'");
    target.mTrackTimeOverlay = view;
    view = finder.findRequiredView(source, R.id.full_time_overlay, "field 'mFullTimeTextOverlay'");
    target.mFullTimeTextOverlay = finder.castView(view, R.id.full_time_overlay, "field 'mFullTimeTextOverlay'");
    view = finder.findRequiredView(source, R.id.current_time_overlay, "field 'mCurrentTimeTextOverlay'");
    target.mCurrentTimeTextOverlay = finder.castView(view, R.id.current_time_overlay, "field 'mCurrentTimeTextOverlay'");
    // The handler name is bound exactly as the target declares it, so renaming the method in the
    // fragment requires the same change here.
    view = finder.findRequiredView(source, R.id.progress_container, "field 'mProgressContainer' and method 'onProgessContainerPressed'");
    target.mProgressContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onProgessContainerPressed();
      }
    });
    view = finder.findRequiredView(source, R.id.invisible_track_meta_data, "field 'mInvisibleTrackMetaDataContainer'");
    target.mInvisibleTrackMetaDataContainer = view;
    view = finder.findRequiredView(source, R.id.full_player_actionbar, "field 'mActionBarView'");
    target.mActionBarView = view;
    view = finder.findRequiredView(source, R.id.secondary_action_item, "field 'mQueueButtonView' and method 'onSecondaryActionItemPressed'");
    target.mQueueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSecondaryActionItemPressed();
      }
    });
    view = finder.findRequiredView(source, R.id.back_button, "field 'mBackButton' and method 'onBackButtonPressed'");
    target.mBackButton = finder.castView(view, R.id.back_button, "field 'mBackButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackButtonPressed();
      }
    });
    view = finder.findRequiredView(source, R.id.action_bar_title, "field 'mActionBarTitleView'");
    target.mActionBarTitleView = finder.castView(view, R.id.action_bar_title, "field 'mActionBarTitleView'");
    view = finder.findRequiredView(source, R.id.heart_button, "field 'mHeartButtonView' and method 'onHeartButtonClicked'");
    target.mHeartButtonView = finder.castView(view, R.id.heart_button, "field 'mHeartButtonView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHeartButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.share_button, "field 'mShareButton' and method 'onShareClick'");
    target.mShareButton = finder.castView(view, R.id.share_button, "field 'mShareButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareClick();
      }
    });
    // This id only gets a click listener and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.add_to_playlist_button, "method 'onAddToPlaylistClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddToPlaylistClick();
      }
    });
    // The color is resolved once at bind time from the source's context, so the target keeps the
    // value and not a resource reference.
    Context context = finder.getContext(source);
    target.mBeatportPrimaryGreen = context.getResources().getColor(R.color.beatport_primary_green);
  }

  /**
   * Only the view references are cleared; the click listeners stay attached to the views, and the
   * primitive color field keeps its value.
   */
  @Override public void unbind(T target) {
    target.mBufferBar = null;
    target.mPlayPauseButton = null;
    target.mShuffleButton = null;
    target.mRepeatButton = null;
    target.mDurationTimeTextView = null;
    target.mCurrentTimeTextView = null;
    target.mTracksPager = null;
    target.mControlsContainer = null;
    target.mWaveform = null;
    target.mPlaybackButtonLayout = null;
    target.mTrackTimeOverlay = null;
    target.mFullTimeTextOverlay = null;
    target.mCurrentTimeTextOverlay = null;
    target.mProgressContainer = null;
    target.mInvisibleTrackMetaDataContainer = null;
    target.mActionBarView = null;
    target.mQueueButtonView = null;
    target.mBackButton = null;
    target.mActionBarTitleView = null;
    target.mHeartButtonView = null;
    target.mShareButton = null;
  }
}
