/*
 * Attaches the eight views of an event promo card to the matching EventPromoViewHolder fields.
 * bind looks up each id under source, casts the view to the field's declared type and stores it,
 * and unbind nulls the same fields. EventPromoViewHolder's constructor relies on title, subtitle
 * and sponsorText being set here before it adds drop shadows to them.
 */
package com.lanvano.beatport.featured;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class PromoPagerAdapter$EventPromoViewHolder$$ViewBinder<T extends PromoPagerAdapter.EventPromoViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when an id is absent, so each of the
   * eight ids must exist in the event_promo_item layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'backgroundImage'");
    target.backgroundImage = finder.castView(view, R.id.image, "field 'backgroundImage'");
    view = finder.findRequiredView(source, R.id.event_logo, "field 'eventLogoImage'");
    target.eventLogoImage = finder.castView(view, R.id.event_logo, "field 'eventLogoImage'");
    view = finder.findRequiredView(source, R.id.logo_container, "field 'eventLogoContainer'");
    target.eventLogoContainer = finder.castView(view, R.id.logo_container, "field 'eventLogoContainer'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.sponsor_image, "field 'sponsorImage'");
    target.sponsorImage = finder.castView(view, R.id.sponsor_image, "field 'sponsorImage'");
    view = finder.findRequiredView(source, R.id.sponsor_text, "field 'sponsorText'");
    target.sponsorText = finder.castView(view, R.id.sponsor_text, "field 'sponsorText'");
    view = finder.findRequiredView(source, R.id.sponsor_container, "field 'sponsorContainer'");
    target.sponsorContainer = finder.castView(view, R.id.sponsor_container, "field 'sponsorContainer'");
  }

  /**
   * Clears every bound field so the holder keeps no reference to the card's views.
   */
  @Override public void unbind(T target) {
    target.backgroundImage = null;
    target.eventLogoImage = null;
    target.eventLogoContainer = null;
    target.title = null;
    target.subtitle = null;
    target.sponsorImage = null;
    target.sponsorText = null;
    target.sponsorContainer = null;
  }
}
