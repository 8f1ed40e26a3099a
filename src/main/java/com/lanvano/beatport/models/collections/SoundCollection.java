/*
 * Sound collection with optional list metadata, plus static helpers that build a play queue around
 * a chosen sound. getSizedStreamablePlaylistForService first keeps only playable sounds through
 * getPlayableSounds. When the source is large, it then cuts a window of at most 100 through
 * getSoundSublist. The result is a new SoundCollection that shares the source's metadata object.
 */
package com.lanvano.beatport.models.collections;

import android.support.annotation.NonNull;

import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.metadata.CollectionMetadata;

import java.util.ArrayList;
import java.util.List;

public class SoundCollection extends BeatportCollection<Sound> {

   private SoundListMetadata soundListMetadata;

   public SoundCollection(CollectionMetadata metadata) {
      super(metadata);
   }

   @NonNull
   public static BeatportCollection<Sound> getSizedStreamablePlaylistForService(@NonNull BeatportCollection<Sound> collection, @NonNull Sound sound) {
      List<Sound> playableSounds = getPlayableSounds(collection.getItems());
      SoundCollection playlist = new SoundCollection(collection.getMetadata());
      // The size test uses the unfiltered item count. A source of 150 items with only 80 playable
      // still takes this path, and getSoundSublist then returns all 80 because they fit.
      if ((collection.getItems().size()) > 100) {
         // Falls back to 0 when the sound is not playable or not present.
         int index = Math.max(0, playableSounds.indexOf(sound));
         playlist.setItems(getSoundSublist(index, playableSounds, 100));
      } else {
         playlist.setItems(playableSounds);
      }
      return playlist;
   }

   @NonNull
   protected static List<Sound> getSoundSublist(int index, @NonNull List<Sound> playableSounds, final int maxPlaylistSize) {
      List<Sound> indexSublist;
      final int numSounds = playableSounds.size();

      // Worked case with 250 sounds and a limit of 100: index 200 leaves only 50 sounds from there
      // on, so the last 100 (positions 150 to 249) are taken, while index 40 gives positions 40 to
      // 139.
      if (maxPlaylistSize < numSounds) {
         // We have more sounds than fit within maxPlaylistSize, so we take a sublist
         if (numSounds - index < maxPlaylistSize) {
            // The current sound is too far towards the end of the playlist so take the last maxPlaylistSize sounds
            indexSublist = new ArrayList<>(playableSounds.subList(numSounds - maxPlaylistSize, numSounds));
         } else {
            // Wraps the subList view in a new ArrayList so the result is independent of the source
            // list.
            indexSublist = new ArrayList<>(playableSounds.subList(index, index + maxPlaylistSize));
         }
      } else {
         // When everything fits, the same list object is returned rather than a copy.
         indexSublist = playableSounds;
      }
      return indexSublist;
   }

   @NonNull
   protected static List<Sound> getPlayableSounds(@NonNull List<Sound> sounds) {
      final List<Sound> playableSounds = new ArrayList<>();

      for (Sound sound : sounds) {
         if (sound.isPlayable()) {
            playableSounds.add(sound);
         }
      }

      return playableSounds;
   }

   public SoundListMetadata getSoundListMetadata() {
      return soundListMetadata;
   }

   public void setSoundListMetadata(SoundListMetadata soundListMetadata) {
      this.soundListMetadata = soundListMetadata;
   }
}
