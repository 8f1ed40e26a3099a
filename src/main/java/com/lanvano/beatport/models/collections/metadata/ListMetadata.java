/*
 * Paged metadata for a curated list, adding dates, description, visibility, heart count, genres,
 * sponsors, colour and name. The list type drives behaviour: the list is heartable and shareable
 * only when its type is known. The title is the list name, not the inherited title field.
 */
package com.lanvano.beatport.models.collections.metadata;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lanvano.beatport.models.Genre;
import com.lanvano.beatport.models.Sponsor;

import java.util.Date;
import java.util.List;

public class ListMetadata extends PagedMetadata {

   @SerializedName("created")
   public Date created;

   @SerializedName("modified")
   public Date modified;

   @SerializedName("description")
   public String description;

   @SerializedName("is_public")
   public boolean isPublic;

   @SerializedName("heart_count")
   public int heartCount;

   @SerializedName("type")
   private ListType type = ListType.UNKNOWN;

   @SerializedName("color")
   private String color;

   @SerializedName("name")
   private String name;

   /**
    * Holds the owner key as a plain string, whereas SoundListMetadata reads the same key as an
    * Owner object.
    */
   @SerializedName("owner")
   public String ownerUrl;

   @SerializedName("genres")
   public Genre[] genres;

   @SerializedName("sponsors")
   public List<Sponsor> sponsors;

   @Override
   public String getTitle(Context context) {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   @Override
   public ListType getType() {
      // Maps a null type to UNKNOWN, so callers and the two checks below always see a constant.
      return type == null ? ListType.UNKNOWN : type;
   }

   @Override
   public boolean isHeartable() {
      return getType() != ListType.UNKNOWN;
   }

   @Override
   public boolean isShareable() {
      return getType() != ListType.UNKNOWN;
   }

   public String getColor() {
      return color;
   }

   public int getHeartCount() {
      return heartCount;
   }
}
