/*
 * Collection whose items are themselves IdCollection playlists, with no added behaviour.
 */
package com.lanvano.beatport.models.collections;

public class PlaylistCollection extends BeatportCollection<IdCollection> {

}
