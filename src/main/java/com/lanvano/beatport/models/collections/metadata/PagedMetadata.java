/*
 * Adds next and previous page links and a page size. The key falls back to the URL when the id is
 * null or empty.
 */
package com.lanvano.beatport.models.collections.metadata;

public class PagedMetadata extends CollectionMetadata {

   public String next;
   public String previous;
   public int page_size;

   @Override
   public String getKey() {
      if (id != null && !id.isEmpty()) {
         return id;
      } else {
         return url;
      }
   }

}
