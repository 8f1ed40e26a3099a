/*
 * Lists what a profile header must offer: entrance and exit animation hooks, access to its main
 * image, and setters for title, sponsor, price, description, trailer and numbered metadata slots.
 * In EventHeaderView the boolean setters return true only when they made content visible.
 */
package com.lanvano.beatport.accounts.headers;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;

public interface HeaderView {
    void animateIn();

    void animateOut();

    void animateInComplete();

    ImageView getMainImageView();

    void setTitle(String eventTitle, String logoUrl);

    void setSponsorDetails(String sponsorImageUrl, String partnerTitle);

    void showBeatportLogo(boolean showLogo);

    void setPricingDetails(Float price, String currencyCode);

    boolean setDescription(String description);

    boolean setTrailer(String trailerUrl);

    /**
     * In EventHeaderView this count bounds the positions updateMetaData accepts, from zero up to
     * one less than it.
     */
    int getMetaCount();

    boolean updateMetaData(int position, String text, Integer iconId);

    boolean updateMetaData(int position, String text, Integer iconId, Typeface typeFace, Float fontSize, final View.OnClickListener onClickListener);
}
