/*
 * Base metadata for a collection, holding an identifier, category, images, a contents tag, a URL
 * and a title. By default it reports an UNKNOWN type, is neither heartable nor shareable, and uses
 * the id as its key. Subclasses override these, and getTitle ignores its Context at this level.
 */
package com.lanvano.beatport.models.collections.metadata;

import android.content.Context;

import java.io.Serializable;

public class CollectionMetadata implements Serializable {

   public enum CollectionCategory {
      GENERIC,
      USER_HEARTED
   }

   public String id;

   public CollectionCategory category = CollectionCategory.GENERIC;

   public String image;
   public String mobile_image;

   public String contains;

   public String url;

   private String title;

   public String getKey() {
      return id;
   }

   public ListType getType() {
      return ListType.UNKNOWN;
   }

   public boolean isHeartable() {
      return false;
   }

   public boolean isShareable() {
      return false;
   }

   public String getTitle(Context context) {
      return title;
   }
}
