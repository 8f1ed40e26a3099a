/*
 * Collection of Brand items that is always built with metadata, which the constructor passes
 * unchanged to BeatportCollection.
 */
package com.lanvano.beatport.models.collections;

import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.models.collections.metadata.CollectionMetadata;

public class BrandCollection extends BeatportCollection<Brand> {

   public BrandCollection(CollectionMetadata metadata) {
      super(metadata);
   }

}
