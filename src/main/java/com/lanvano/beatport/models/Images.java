/*
 * Picks one artwork URL from four arrays of size/url image entries, and compares those entries by
 * value. getArtworkUrl tries getBannerArtworkUrl, then getPerformerArtworkUrl, then the first
 * label entry. Each of these sources looks only at index 0 of its array. All three getters return
 * an empty string instead of null, so callers can test the result with isEmpty.
 */
package com.lanvano.beatport.models;

import com.lanvano.beatport.storage.SerializedDatabaseObject;

import java.io.Serializable;
import java.util.Arrays;

public class Images implements SerializedDatabaseObject, Serializable {
  public Image[] banner;
  public Image[] label;
  public Image[] mobile_banner;
  public Image[] performer;

  /**
   * Each pair of arrays is equal when both are null, or when they have the same length and
   * pairwise-equal entries by Image.equals, so order matters.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Images images = (Images) o;

    if (!Arrays.equals(banner, images.banner)) return false;
    if (!Arrays.equals(label, images.label)) return false;
    if (!Arrays.equals(mobile_banner, images.mobile_banner)) return false;
    return Arrays.equals(performer, images.performer);

  }

  public static class Image implements Serializable {
    public String size;
    public String url;

    @Override public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Image image = (Image) o;

      if (size != null ? !size.equals(image.size) : image.size != null) return false;
      return !(url != null ? !url.equals(image.url) : image.url != null);

    }

    @Override public int hashCode() {
      // Concatenates the decimal hash codes of size and url and hashes that text, using the same
      // two fields that equals compares.
      return (String.valueOf(size.hashCode()) + String.valueOf(url.hashCode())).hashCode();
    }
  }

  /**
   * Priority:
   * 1- Banner
   * 2- Performer
   * 3- Label
   */
  public String getArtworkUrl() {
    String artwork = null;
    if (!getBannerArtworkUrl().isEmpty()) {
      artwork = getBannerArtworkUrl();
    } else if (!getPerformerArtworkUrl().isEmpty()) {
      artwork = getPerformerArtworkUrl();
    } else if (label != null && label.length > 0 && label[0].url != null && !label[0].url.isEmpty()) {
      artwork = label[0].url;
    }
    return artwork != null ? artwork : "";
  }

  public String getBannerArtworkUrl() {
    String artwork = null;

    // A non-null first mobile_banner entry decides the result alone: if its url is null or empty
    // the result is "" and banner is not consulted, e.g. mobile_banner[0].url "" with
    // banner[0].url set still yields "".
    if (mobile_banner != null && mobile_banner.length > 0 && mobile_banner[0] != null) {
      if (mobile_banner[0].url != null && !mobile_banner[0].url.isEmpty()) {
        artwork = mobile_banner[0].url;
      }
    } else if (banner != null && banner.length > 0 && banner[0] != null && banner[0].url != null && !banner[0].url.isEmpty()) {
      artwork = banner[0].url;
    }

    return artwork != null ? artwork : "";
  }

  public String getPerformerArtworkUrl() {
    String artwork = null;
    if (performer != null && performer.length > 0 && performer[0] != null && performer[0].url != null && !performer[0].url.isEmpty()) {
      artwork = performer[0].url;
    }
    return artwork != null ? artwork : "";
  }
}
