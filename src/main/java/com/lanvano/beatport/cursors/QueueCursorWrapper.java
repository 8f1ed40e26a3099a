package com.lanvano.beatport.cursors;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

import com.lanvano.beatport.playback.PlaybackService;

/**
 * Shows the queue starting after the current track and wrapping around, with the current track
 * itself left out.
 */
public class QueueCursorWrapper extends CursorWrapper {

    private int startPosition = 2;

    public QueueCursorWrapper(Cursor cursor, Context context) {
        super(cursor);
        // One past the current index, so position 0 maps to the track after the one playing.
        startPosition = PlaybackService.getCurrentTrackIndex(context) + 1;
    }

    @Override
    public int getCount() {
        // One row fewer than the underlying cursor, since the current track is skipped; clamped so
        // an empty cursor gives 0, not -1.
        return Math.max(0, super.getCount() - 1);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToPosition(int position) {
        // Wraps around the end. With 5 rows and current index 1, start is 2, so positions 0..3 map
        // to rows 2,3,4,0. An empty underlying cursor makes this a division by zero.
        int newPosition = (startPosition + position) % super.getCount();
        return super.moveToPosition(newPosition);
    }
}
