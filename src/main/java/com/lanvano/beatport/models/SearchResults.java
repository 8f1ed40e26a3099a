/*
 * One page of search results grouped into collections, with next naming the following page.
 */
package com.lanvano.beatport.models;

import com.google.gson.annotations.SerializedName;
import com.lanvano.beatport.models.collections.BeatportCollection;

import java.util.List;

public class SearchResults {
  private static final String SEARCH_RESULTS_TAG = SearchResults.class.getSimpleName();
  @SerializedName("page") public int page;
  @SerializedName("results") public List<BeatportCollection> results;
  @SerializedName("next") public String next;

  public boolean hasResults() {
    // Becomes true as soon as any non-null collection has at least one item; a null list, or
    // collections that are all null or empty, give false.
    boolean hasResults = false;
    if (results != null) {
      for (BeatportCollection collection : results) {
        if (collection != null && collection.getItems() != null && collection.getItems().size() > 0) {
          hasResults = true;
          break;
        }
      }
    }

    return hasResults;
  }
}
