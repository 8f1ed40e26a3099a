package com.lanvano.beatport.playlist;

/**
 * Posted on the app bus after a playlist was created, so the playlist tabs load their lists again.
 */
public class CreatedPlaylistEvent {
}
