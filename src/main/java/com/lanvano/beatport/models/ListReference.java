/*
 * A reference to a list, mapped from JSON fields, with tracker URLs for page impressions,
 * impressions and clicks. Its key is id, while validity depends only on url. A reference can
 * therefore be valid and still have a null key.
 */
package com.lanvano.beatport.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.lanvano.beatport.models.collections.SoundListMetadata;
import com.lanvano.beatport.models.collections.metadata.ListType;
import com.lanvano.beatport.utils.StringUtils;

public class ListReference extends BeatportTypedObject {

  @SerializedName("id") public String id;
  @SerializedName("name") public String name;
  @SerializedName("url") public String url;
  @SerializedName("image") public String image;
  @SerializedName("page_impression_tracker") public String page_impression_tracker;
  @SerializedName("impression_tracker") public String impression_tracker;
  @SerializedName("click_tracker") public String click_tracker;
  /**
   * Starts as UNKNOWN, which remains when parsing does not set it.
   */
  @SerializedName("type") public ListType type = ListType.UNKNOWN;
  @Nullable public SoundListMetadata soundListMetadata;

  public String getImageUrl() {
    return image;
  }

  public boolean isValid() {
    return StringUtils.isValidNotEmptyString(url);
  }

  public String getKey() {
    return id;
  }
}
