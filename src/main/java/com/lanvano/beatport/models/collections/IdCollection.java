/*
 * Collection of Id items whose metadata is a PlaylistMetadata, stored as the base class's
 * CollectionMetadata.
 */
package com.lanvano.beatport.models.collections;

import com.lanvano.beatport.models.Id;
import com.lanvano.beatport.models.collections.metadata.PlaylistMetadata;

public class IdCollection extends BeatportCollection<Id> {

   public IdCollection(PlaylistMetadata playlistMetadata) {
      super(playlistMetadata);
   }

}
