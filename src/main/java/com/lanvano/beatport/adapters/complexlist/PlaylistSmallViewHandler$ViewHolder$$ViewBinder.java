/*
 * Connects the two text fields of PlaylistSmallViewHandler.ViewHolder to views in a row: bind
 * finds each id as a required view and casts it into its field, and unbind sets both fields back
 * to null.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class PlaylistSmallViewHandler$ViewHolder$$ViewBinder<T extends com.lanvano.beatport.adapters.complexlist.PlaylistSmallViewHandler.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'titleView'");
    target.titleView = finder.castView(view, android.R.id.text1, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.songs, "field 'songCountView'");
    target.songCountView = finder.castView(view, R.id.songs, "field 'songCountView'");
  }

  @Override public void unbind(final T target) {
    target.titleView = null;
    target.songCountView = null;
  }
}
