/*
 * Collection of Event items that is always built with metadata, which the constructor passes
 * unchanged to BeatportCollection.
 */
package com.lanvano.beatport.models.collections;

import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.models.collections.metadata.CollectionMetadata;

public class EventCollection extends BeatportCollection<Event> {

   public EventCollection(CollectionMetadata metadata) {
      super(metadata);
   }

}
