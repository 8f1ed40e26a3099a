/*
 * Binds the palette player fragment's views: inject looks up the track pager and the back button
 * by id in source and stores them in the fragment's fields, and reset sets both fields back to
 * null.
 */
package com.lanvano.beatport.playback.playerfragments;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class PalettePlayerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lanvano.beatport.playback.playerfragments.PalettePlayerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tracks_pager, "field 'mTracksPager'");
    target.mTracksPager = (android.support.v4.view.ViewPager) view;
    view = finder.findRequiredView(source, R.id.back_button, "field 'mActionView'");
    target.mActionView = (at.markushi.ui.ActionView) view;
  }

  public static void reset(com.lanvano.beatport.playback.playerfragments.PalettePlayerFragment target) {
    target.mTracksPager = null;
    target.mActionView = null;
  }
}
