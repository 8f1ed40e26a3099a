/*
 * Collection of ListReference items that is always built with metadata, which the constructor
 * passes unchanged to BeatportCollection.
 */
package com.lanvano.beatport.models.collections;

import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.collections.metadata.CollectionMetadata;

public class ListReferenceCollection extends BeatportCollection<ListReference> {

   public ListReferenceCollection(CollectionMetadata metadata) {
      super(metadata);
   }

}
