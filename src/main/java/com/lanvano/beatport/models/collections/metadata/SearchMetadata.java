/*
 * Metadata for one block of search results. The title comes from localized strings: a best-match
 * block is checked first. Otherwise the title is chosen by which resource word the collection URL
 * contains, tested in a fixed order, with a generic header as the fallback.
 */
package com.lanvano.beatport.models.collections.metadata;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lanvano.beatport.R;

public class SearchMetadata extends PagedMetadata {

   // collection_url serves as the key of a search result collection
   @SerializedName("collection_url")
   public String collection_url;

   @SerializedName("page")
   public int page;

   @SerializedName("type")
   public String type;

   @SerializedName("best_match")
   public boolean best_match = false;

   @Override
   public String getKey() {
      return collection_url;
   }

   @Override
   public String getTitle(Context context) {
      if (best_match) {
         return context.getString(R.string.Server_BestMatch);
      } else if (collection_url.contains("sounds")) {
         if (type.contains("tracks")) {
            return context.getString(R.string.Tracks_string);
         } else {
            return context.getString(R.string.DJs_mixes);
         }
      } else if (collection_url.contains("artists")) {
         return context.getString(R.string.DJs_string);
      } else if (collection_url.contains("labels")) {
         return context.getString(R.string.DJs_labels);
      } else if (collection_url.contains("events")) {
         return context.getString(R.string.ShowsController_Title);
      } else if (collection_url.contains("fans")) {
         return context.getString(R.string.Server_Fans);
      } else if (collection_url.contains("genres")) {
         return context.getString(R.string.Genres);
      } else {
         return context.getString(R.string.other_header);
      }
   }
}
