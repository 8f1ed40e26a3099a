/*
 * Generic base for lists of typed objects. It holds the item list, three tracker strings and a
 * CollectionMetadata that supplies the collection's key, image and heart category. getKey,
 * getImageUrl and isUserHeartCollection all read through the metadata, so it must not be null when
 * they run. The field starts as an empty CollectionMetadata, but setMetadata and the metadata
 * constructor store whatever they are given, null included.
 */
package com.lanvano.beatport.models.collections;

import com.google.gson.annotations.SerializedName;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.collections.metadata.CollectionMetadata;

import java.util.ArrayList;
import java.util.List;

public abstract class BeatportCollection<T extends BeatportTypedObject> extends BeatportTypedObject {

   @SerializedName("items")
   private List<T> items = new ArrayList<>();

   @SerializedName("impression_tracker")
   public String impression_tracker;
   @SerializedName("page_impression_tracker")
   public String page_impression_tracker;
   @SerializedName("click_tracker")
   public String click_tracker;

   private CollectionMetadata metadata = new CollectionMetadata();


   public BeatportCollection() {

   }

   /**
    * Copies by reference, not by value: the new collection shares the source's metadata object and
    * item list, so adding to one list shows in the other.
    */
   protected BeatportCollection(BeatportCollection collection) {
      super(collection);
      setMetadata(collection.getMetadata());
      setItems(collection.getItems());
   }

   public BeatportCollection(CollectionMetadata collectionMetadata) {
      setMetadata(collectionMetadata);
   }

   public boolean isEmpty() {
      return getItems() == null || getItems().size() == 0;
   }

   public List<T> getItems() {
      return items;
   }

   public void setItems(List<T> items) {
      this.items = items;
   }

   @Override
   public String getImageUrl() {
      // Prefers a non-empty mobile image. An empty string falls through to the general image,
      // which may itself be null.
      if (metadata.mobile_image != null && !metadata.mobile_image.isEmpty()) {
         return metadata.mobile_image;
      }
      return metadata.image;
   }

   @Override
   public boolean isValid() {
      {
         boolean valid = false;
         // A null item list is invalid. An empty list is valid whenever the key is non-null,
         // because the loop never runs and itemsValid stays true.
         if (getItems() != null) {
            boolean metaData = getKey() != null;
            boolean itemsValid = true;
            for (T item : getItems()) {
               if (!item.isValid()) {
                  itemsValid = false;
               }
            }

            valid = metaData && itemsValid;
         }
         return valid;
      }
   }

   @Override
   public String getKey() {
      return metadata.getKey();
   }

   public boolean isUserHeartCollection() {
      return metadata.category == CollectionMetadata.CollectionCategory.USER_HEARTED;
   }


   public List<String> getKeys() {
      List<String> list = new ArrayList<>();
      for (T t : getItems()) {
         list.add(t.getKey());
      }
      return list;
   }

   public CollectionMetadata getMetadata() {
      return metadata;
   }

   public void setMetadata(CollectionMetadata metadata) {
      this.metadata = metadata;
   }
}
