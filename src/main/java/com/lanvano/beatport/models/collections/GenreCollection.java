/*
 * Collection of Genre items that is always built with metadata, which the constructor passes
 * unchanged to BeatportCollection.
 */
package com.lanvano.beatport.models.collections;

import com.lanvano.beatport.models.Genre;
import com.lanvano.beatport.models.collections.metadata.CollectionMetadata;

public class GenreCollection extends BeatportCollection<Genre> {

   public GenreCollection(CollectionMetadata metadata) {
      super(metadata);
   }

}
