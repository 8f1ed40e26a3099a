/*
 * Collection of Artist items: the metadata constructor hands its argument to BeatportCollection,
 * and the no-argument form keeps the default empty metadata.
 */
package com.lanvano.beatport.models.collections;

import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.collections.metadata.CollectionMetadata;

public class ArtistCollection extends BeatportCollection<Artist> {

   public ArtistCollection() {}

   public ArtistCollection(CollectionMetadata metadata) {
      super(metadata);
   }

}
