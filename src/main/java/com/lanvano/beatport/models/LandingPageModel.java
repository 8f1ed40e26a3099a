/*
 * Holds the landing page's list metadata and its sections. getSection returns the section at an
 * index, or logs an error and returns null when items is null or too short.
 */
package com.lanvano.beatport.models;

import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.models.collections.metadata.ListMetadata;

import java.util.List;

public class LandingPageModel {
  private static final String LANDING_PAGE_MODEL_TAG = LandingPageModel.class.getSimpleName();
  public ListMetadata metadata;
  public List<BeatportCollection> items;

  public int getSize() {
    return items.size();
  }

  public BeatportCollection getSection(int section) {
    BeatportCollection collection = null;
    // For example, with three items, section 3 fails the size check and yields null.
    if (items != null && items.size() > section) {
      collection = items.get(section);
    } else {
      Log.e(LANDING_PAGE_MODEL_TAG, "section " + section + " is out of bounds.");
    }
    return collection;
  }
}
