/*
 * Collection of Label items that is always built with metadata, which the constructor passes
 * unchanged to BeatportCollection.
 */
package com.lanvano.beatport.models.collections;

import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.models.collections.metadata.CollectionMetadata;

public class LabelCollection extends BeatportCollection<Label> {

   public LabelCollection(CollectionMetadata metadata) {
      super(metadata);
   }

}
