/*
 * Reuses the track table's full column schema for the playing queue.
 */
package com.lanvano.beatport.storage.tables;

public class PlayingQueueTable extends TrackTable {
	public interface Columns extends TrackTable.Columns {}
}
