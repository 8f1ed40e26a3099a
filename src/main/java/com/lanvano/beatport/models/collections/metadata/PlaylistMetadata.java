/*
 * Playlist metadata that adds a description, a ranked flag, and click and impression tracker
 * strings to the base fields.
 */
package com.lanvano.beatport.models.collections.metadata;

import com.google.gson.annotations.SerializedName;

public class PlaylistMetadata extends CollectionMetadata {

   @SerializedName("description")
   public String description;

   @SerializedName("ranked")
   public boolean ranked;

   @SerializedName("click_tracker")
   public String click_tracker;
   @SerializedName("impression_tracker")
   public String impression_tracker;


}
