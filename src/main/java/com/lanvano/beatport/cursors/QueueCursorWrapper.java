/*
 * Presents a queue cursor as the rows after the current track, wrapping past the end, and leaves
 * out the current track's row. The wrapper keeps its own logical position and turns each move into
 * a move of the wrapped cursor to (startPosition + position) modulo the real row count.
 * startPosition is read once, when the wrapper is built, so it does not follow later track
 * changes.
 */
package com.lanvano.beatport.cursors;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

import com.lanvano.beatport.playback.PlaybackService;

public class QueueCursorWrapper extends CursorWrapper {

    private int startPosition = 2;
    /**
     * -1 means before the first row, the same as a freshly opened cursor.
     */
    private int position = -1;

    public QueueCursorWrapper(Cursor cursor, Context context) {
        super(cursor);
        startPosition = PlaybackService.getCurrentTrackIndex(context) + 1;
    }

    @Override
    public int getCount() {
        // One row fewer than the wrapped cursor, because the current track is skipped. Math.max
        // keeps an empty wrapped cursor at 0 instead of -1.
        return Math.max(0, super.getCount() - 1);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(position + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(position - 1);
    }

    @Override
    public boolean moveToLast() {
        // On an empty queue this asks for position -1, so the cursor ends before the first row and
        // the call returns false.
        return moveToPosition(getCount() - 1);
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(position + offset);
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean isFirst() {
        return position == 0 && getCount() > 0;
    }

    @Override
    public boolean isLast() {
        return position == getCount() - 1 && getCount() > 0;
    }

    @Override
    public boolean isBeforeFirst() {
        return position < 0;
    }

    @Override
    public boolean isAfterLast() {
        // After a move past the end, moveToPosition sets position to getCount(), so this returns
        // true.
        return position >= getCount();
    }

    @Override
    public boolean moveToPosition(int position) {
        // Outside 0..getCount()-1 the cursor stands before the first or after the last row, as
        // any cursor does, so an empty queue gives false.
        if (position < 0 || position >= getCount()) {
            this.position = position < 0 ? -1 : getCount();
            return false;
        }
        this.position = position;
        // Wraps around the end. With 5 rows and current index 1, start is 2, so positions 0..3 map
        // to rows 2,3,4,0.
        int newPosition = (startPosition + position) % super.getCount();
        return super.moveToPosition(newPosition);
    }
}
