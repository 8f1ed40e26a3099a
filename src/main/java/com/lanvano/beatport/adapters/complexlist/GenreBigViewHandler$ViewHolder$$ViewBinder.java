/*
 * Fills the three view fields of GenreBigViewHandler.ViewHolder from a layout and clears them
 * again. bind looks up each id with findRequiredView and casts the result to the field's type
 * through castView. The quoted field name is what the finder reports if that lookup or cast fails.
 * unbind sets every field back to null so the holder stops referencing the views.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.RippleView;

public class GenreBigViewHandler$ViewHolder$$ViewBinder<T extends GenreBigViewHandler.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ripple_view, "field 'mRippleView'");
    target.mRippleView = finder.castView(view, R.id.ripple_view, "field 'mRippleView'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.genre_name, "field 'mGenreName'");
    target.mGenreName = finder.castView(view, R.id.genre_name, "field 'mGenreName'");
  }

  @Override public void unbind(T target) {
    target.mRippleView = null;
    target.mImage = null;
    target.mGenreName = null;
  }
}
