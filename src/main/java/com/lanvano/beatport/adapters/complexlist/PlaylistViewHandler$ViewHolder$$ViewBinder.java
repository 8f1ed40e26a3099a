/*
 * Fills the PlaylistViewHandler.ViewHolder fields for a full playlist row. bind finds six required
 * views by id and casts each into its field, then resolves the light red color resource into
 * mBeatportRed through the row's context. unbind clears only the six view fields; the color is an
 * int and keeps its value.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class PlaylistViewHandler$ViewHolder$$ViewBinder<T extends com.lanvano.beatport.adapters.complexlist.PlaylistViewHandler.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.privacy, "field 'privacyView'");
    target.privacyView = finder.castView(view, R.id.privacy, "field 'privacyView'");
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, android.R.id.text1, "field 'titleView'");
    target.titleView = finder.castView(view, android.R.id.text1, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.duration, "field 'durationTextView'");
    target.durationTextView = finder.castView(view, R.id.duration, "field 'durationTextView'");
    view = finder.findRequiredView(source, R.id.songs, "field 'songsTextView'");
    target.songsTextView = finder.castView(view, R.id.songs, "field 'songsTextView'");
    view = finder.findRequiredView(source, R.id.delete_button, "field 'deleteButton'");
    target.deleteButton = finder.castView(view, R.id.delete_button, "field 'deleteButton'");
    // The color is read during binding, so it is already set when the ViewHolder constructor uses
    // it to tint the delete button.
    target.mBeatportRed = finder.getContext(source).getResources().getColor(R.color.beatport_light_red);
  }

  @Override public void unbind(final T target) {
    target.privacyView = null;
    target.imageView = null;
    target.titleView = null;
    target.durationTextView = null;
    target.songsTextView = null;
    target.deleteButton = null;
  }
}
