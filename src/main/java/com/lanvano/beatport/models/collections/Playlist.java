/*
 * Sound collection built from an IdCollection, sharing its metadata through the copy constructor.
 */
package com.lanvano.beatport.models.collections;

import com.lanvano.beatport.models.Sound;

public class Playlist extends BeatportCollection<Sound> {
   public Playlist(IdCollection idPlaylist) {
      super(idPlaylist);
   }
}
