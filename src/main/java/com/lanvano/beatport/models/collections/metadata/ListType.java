/*
 * List kinds read from JSON by their lowercase serialized names. UNKNOWN has no name and serves as
 * the default, and isRanked is true only for RANKED and PULSECHART.
 */
package com.lanvano.beatport.models.collections.metadata;

import com.google.gson.annotations.SerializedName;

public enum ListType {
   @SerializedName("section")
   SECTION,
   @SerializedName("playlist")
   PLAYLIST,
   @SerializedName("ranked")
   RANKED,
   @SerializedName("pulsechart")
   PULSECHART,
   UNKNOWN;

   public boolean isRanked() {
      if (this == RANKED || this == PULSECHART) {
         return true;
      }
      return false;
   }
}
