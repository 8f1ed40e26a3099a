/*
 * A promotional item parsed from JSON, which may wrap another typed model and is keyed by id. Its
 * image prefers mobile_image when that is non-empty, and otherwise returns image, which may itself
 * be null. Validity needs only a non-null id.
 */
package com.lanvano.beatport.models;

import com.google.gson.annotations.SerializedName;

public class Promo extends BeatportTypedObject {
  @SerializedName("id") public String id;
  @SerializedName("resource_key") public String resource_key;
  @SerializedName("collection_url") public String collection_url;
  @SerializedName("resource_url") public String resource_url;
  @SerializedName("image") public String image;
  @SerializedName("mobile_image") public String mobile_image;
  @SerializedName("is_exclusive") public boolean is_exclusive = false;
  public BeatportTypedObject model;
  @SerializedName("click_tracker") public String click_tracker;
  @SerializedName("impression_tracker") public String impression_tracker;

  public String getImageUrl() {
    return mobile_image != null && !mobile_image.isEmpty() ? mobile_image : image;
  }

  public boolean isValid() {
    return id != null;
  }

  @Override public String getKey() {
    return id;
  }
}
