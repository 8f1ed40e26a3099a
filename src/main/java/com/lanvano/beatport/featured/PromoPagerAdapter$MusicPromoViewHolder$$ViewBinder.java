/*
 * Attaches the promo card's image and exclusive banner to MusicPromoViewHolder and fails with the
 * quoted field description if either id is missing; unbind nulls both fields.
 */
package com.lanvano.beatport.featured;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class PromoPagerAdapter$MusicPromoViewHolder$$ViewBinder<T extends PromoPagerAdapter.MusicPromoViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    // No cast is needed because exclusiveBanner is declared as a plain View.
    view = finder.findRequiredView(source, R.id.exclusive_banner, "field 'exclusiveBanner'");
    target.exclusiveBanner = view;
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.exclusiveBanner = null;
  }
}
