/*
 * ButterKnife binder for SponsorView. bind looks up six required views by id in the source: the
 * name, handle and description text, the sponsor and promo containers, and the promo image. It
 * casts each into the matching package-private field, and unbind nulls all six. Any id missing
 * from the inflated layout makes findRequiredView fail, so the layout and these ids must change
 * together.
 */
package com.lanvano.beatport.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class SponsorView$$ViewBinder<T extends SponsorView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair finds a view and then casts it; the quoted field name only labels the error raised
    // if the lookup or cast fails.
    view = finder.findRequiredView(source, R.id.sponsor_name, "field 'sponsorNameTextView'");
    target.sponsorNameTextView = finder.castView(view, R.id.sponsor_name, "field 'sponsorNameTextView'");
    view = finder.findRequiredView(source, R.id.sponsor_username, "field 'sponsorUsernameTextView'");
    target.sponsorUsernameTextView = finder.castView(view, R.id.sponsor_username, "field 'sponsorUsernameTextView'");
    view = finder.findRequiredView(source, R.id.sponsor_description, "field 'sponsorDescription'");
    target.sponsorDescription = finder.castView(view, R.id.sponsor_description, "field 'sponsorDescription'");
    view = finder.findRequiredView(source, R.id.sponsor_container, "field 'sponsorContainer'");
    target.sponsorContainer = finder.castView(view, R.id.sponsor_container, "field 'sponsorContainer'");
    view = finder.findRequiredView(source, R.id.promo_container, "field 'promoContainer'");
    target.promoContainer = finder.castView(view, R.id.promo_container, "field 'promoContainer'");
    view = finder.findRequiredView(source, R.id.promo_image, "field 'sponsorBackgroundImageView'");
    target.sponsorBackgroundImageView = finder.castView(view, R.id.promo_image, "field 'sponsorBackgroundImageView'");
  }

  /**
   * After this runs, every bound field is null, so setSponsor must not be called on an unbound
   * view.
   */
  @Override public void unbind(T target) {
    target.sponsorNameTextView = null;
    target.sponsorUsernameTextView = null;
    target.sponsorDescription = null;
    target.sponsorContainer = null;
    target.promoContainer = null;
    target.sponsorBackgroundImageView = null;
  }
}
