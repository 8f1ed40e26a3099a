/*
 * Wires each view field of a MiniPlayerFragmentFloating to a view found by resource id in the
 * given source, and clears those fields again on unbind. bind looks up every id with
 * findRequiredView and casts it to the field's type with castView. It also attaches a debounced
 * click listener on the text container that forwards to onTextContainerClicked. unbind nulls the
 * same nine fields so the target keeps no view references afterwards.
 */
package com.lanvano.beatport.playback.playerfragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class MiniPlayerFragmentFloating$$ViewBinder<T extends MiniPlayerFragmentFloating> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error ButterKnife raises when the id is not in
    // the source.
    view = finder.findRequiredView(source, R.id.floating_action, "field 'mFloatingAction'");
    target.mFloatingAction = finder.castView(view, R.id.floating_action, "field 'mFloatingAction'");
    view = finder.findRequiredView(source, R.id.text_container, "field 'mTextContainerView' and method 'onTextContainerClicked'");
    // Assigned without castView because the field is typed as a plain View.
    target.mTextContainerView = view;
    // DebouncingOnClickListener drops rapid repeat clicks until the main thread re-enables it, so
    // one tap opens the player once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onTextContainerClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.song_name, "field 'mTrackNameTextView'");
    target.mTrackNameTextView = finder.castView(view, R.id.song_name, "field 'mTrackNameTextView'");
    view = finder.findRequiredView(source, R.id.artist_names, "field 'mArtistNamesTextView'");
    target.mArtistNamesTextView = finder.castView(view, R.id.artist_names, "field 'mArtistNamesTextView'");
    view = finder.findRequiredView(source, R.id.mix_name_text_view, "field 'mMixNameTextView'");
    target.mMixNameTextView = finder.castView(view, R.id.mix_name_text_view, "field 'mMixNameTextView'");
    view = finder.findRequiredView(source, R.id.logo_beats_image_view, "field 'mLogoBeatsImageView'");
    target.mLogoBeatsImageView = finder.castView(view, R.id.logo_beats_image_view, "field 'mLogoBeatsImageView'");
    view = finder.findRequiredView(source, R.id.logo_head_image_view, "field 'mLogoHeadImageView'");
    target.mLogoHeadImageView = finder.castView(view, R.id.logo_head_image_view, "field 'mLogoHeadImageView'");
    view = finder.findRequiredView(source, R.id.action_icon, "field 'mActionIcon'");
    target.mActionIcon = finder.castView(view, R.id.action_icon, "field 'mActionIcon'");
    view = finder.findRequiredView(source, R.id.offline_message_view, "field 'mOfflineMessageView'");
    target.mOfflineMessageView = finder.castView(view, R.id.offline_message_view, "field 'mOfflineMessageView'");
  }

  /**
   * Only the field references are cleared; the click listener set in bind stays on the text
   * container view.
   */
  @Override public void unbind(T target) {
    target.mFloatingAction = null;
    target.mTextContainerView = null;
    target.mTrackNameTextView = null;
    target.mArtistNamesTextView = null;
    target.mMixNameTextView = null;
    target.mLogoBeatsImageView = null;
    target.mLogoHeadImageView = null;
    target.mActionIcon = null;
    target.mOfflineMessageView = null;
  }
}
