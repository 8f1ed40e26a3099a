/*
 * Sponsor data parsed from Expose-annotated JSON fields, where the JSON "brand" value lands in the
 * string brandUrl. The Brand object is set separately through setBrand and may stay null. url
 * serves as both the key and the validity test, and promoImage is the sponsor's image.
 */
package com.lanvano.beatport.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sponsor extends BeatportTypedObject {
  @Nullable private Brand brand;
  @Expose @SerializedName("brand") public String brandUrl;
  @Expose @SerializedName("url") public String url;
  @Expose @SerializedName("promo_description") public String promoDescription;
  @Expose @SerializedName("promo_url") public String promoUrl;
  @Expose @SerializedName("promo_image") public String promoImage;
  @Expose @SerializedName("list") public String list;


  public boolean hasBrand() {
    return brand != null;
  }

  @Nullable
  public Brand getBrand() {
    return brand;
  }

  public void setBrand(Brand brand) {
    this.brand = brand;
  }

  @Override public String getImageUrl() {
    return promoImage;
  }

  @Override public boolean isValid() {
    return url != null;
  }

  @Override public String getKey() {
    return url;
  }
}
