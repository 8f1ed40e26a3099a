/*
 * Fills the @Bind fields of a TrackInfoFragment with views looked up in the inflated layout, and
 * clears them again. bind resolves each id through the Finder and casts the view to the field's
 * declared type. Two list fields group several views so they can be changed together. unbind sets
 * back to null every field that bind assigned.
 */
package com.lanvano.beatport.playback;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class TrackInfoFragment$$ViewBinder<T extends com.lanvano.beatport.playback.TrackInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field being filled, so a missing required view is reported against
    // that field.
    view = finder.findRequiredView(source, R.id.song_name, "field 'trackName'");
    target.trackName = finder.castView(view, R.id.song_name, "field 'trackName'");
    view = finder.findRequiredView(source, R.id.artist_names, "field 'artistNames'");
    target.artistNames = finder.castView(view, R.id.artist_names, "field 'artistNames'");
    view = finder.findRequiredView(source, R.id.mix_name_text_view, "field 'mixName'");
    target.mixName = finder.castView(view, R.id.mix_name_text_view, "field 'mixName'");
    view = finder.findRequiredView(source, R.id.buy_button_container, "field 'mBuyButtonContainer'");
    target.mBuyButtonContainer = finder.castView(view, R.id.buy_button_container, "field 'mBuyButtonContainer'");
    view = finder.findRequiredView(source, R.id.buy_button, "field 'mBuyButton'");
    target.mBuyButton = finder.castView(view, R.id.buy_button, "field 'mBuyButton'");
    view = finder.findRequiredView(source, R.id.scroll_view_content, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.scroll_view_content, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.scoll_view_container, "field 'mScrollViewContainer'");
    // No castView call here because the field is declared as a plain View; the same holds for
    // mDivider below.
    target.mScrollViewContainer = view;
    view = finder.findRequiredView(source, R.id.info_content, "field 'mInfoContent'");
    target.mInfoContent = finder.castView(view, R.id.info_content, "field 'mInfoContent'");
    view = finder.findRequiredView(source, R.id.horizontal_listview, "field 'mArtistsListView'");
    target.mArtistsListView = finder.castView(view, R.id.horizontal_listview, "field 'mArtistsListView'");
    view = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mDivider = view;
    // The list shares view instances with single fields: horizontal_listview is also
    // mArtistsListView and buy_button is also mBuyButton. A visibility or alpha change made
    // through the list shows on those fields too.
    target.mInfoViews = ButterKnife.Finder.listOf(
        finder.<View>findRequiredView(source, R.id.sub_track_info_container, "field 'mInfoViews'"), 
        finder.<View>findRequiredView(source, R.id.horizontal_listview, "field 'mInfoViews'"), 
        finder.<View>findRequiredView(source, R.id.buy_button, "field 'mInfoViews'"));
    target.mAnimateOutViews = ButterKnife.Finder.listOf(
        finder.<View>findRequiredView(source, R.id.info_icon, "field 'mAnimateOutViews'"));
  }

  /**
   * Clearing the fields stops the target from keeping the layout's views after unbinding.
   */
  @Override public void unbind(T target) {
    target.trackName = null;
    target.artistNames = null;
    target.mixName = null;
    target.mBuyButtonContainer = null;
    target.mBuyButton = null;
    target.mContainer = null;
    target.mScrollViewContainer = null;
    target.mInfoContent = null;
    target.mArtistsListView = null;
    target.mDivider = null;
    target.mInfoViews = null;
    target.mAnimateOutViews = null;
  }
}
