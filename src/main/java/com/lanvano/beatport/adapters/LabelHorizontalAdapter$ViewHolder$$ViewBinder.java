/*
 * Fills a LabelHorizontalAdapter.ViewHolder's view fields with the views found by resource id
 * under the given source, and clears those fields again on unbind.
 */
package com.lanvano.beatport.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class LabelHorizontalAdapter$ViewHolder$$ViewBinder<T extends LabelHorizontalAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.label_name, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.label_name, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    // The heart icon and heart count are looked up as optional, so a layout without them leaves
    // these fields null instead of failing. The adapter checks both for null before using them.
    view = finder.findOptionalView(source, R.id.hearted_imageview, null);
    target.heartView = finder.castView(view, R.id.hearted_imageview, "field 'heartView'");
    view = finder.findOptionalView(source, R.id.heart_count, null);
    target.heartCountTextView = finder.castView(view, R.id.heart_count, "field 'heartCountTextView'");
  }

  @Override public void unbind(T target) {
    target.nameTextView = null;
    target.imageView = null;
    target.heartView = null;
    target.heartCountTextView = null;
  }
}
