/*
 * Generated binder for the playlist row holder: bind finds the required view with id image in the
 * source, casts it to the imageView field's type and stores it; unbind sets that field back to
 * null.
 */
package com.lanvano.beatport.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class PlaylistHorizontalAdapter$ViewHolder$$ViewBinder<T extends PlaylistHorizontalAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.imageView = finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'imageView'"), R.id.image, "field 'imageView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
  }
}
