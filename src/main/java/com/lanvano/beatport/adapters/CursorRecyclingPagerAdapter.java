package com.lanvano.beatport.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.salvage.RecyclingPagerAdapter;

/**
 * A recycling pager adapter with one page per cursor row. Subclasses create page views in newView
 * and fill them, new or recycled, in bindView.
 */
public abstract class CursorRecyclingPagerAdapter extends RecyclingPagerAdapter {

    private final Context context;
    private Cursor cursor;

    public CursorRecyclingPagerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public int getCount() {
        // A closed cursor counts as having no rows, so the pager shows no pages instead of reading
        // from a cursor that has been closed.
        return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Cannot move cursor to position " + position);
        }
        // A recycled view skips newView, so bindView must set everything that differs between
        // rows.
        View view = convertView != null ? convertView : newView(context, cursor, container);
        bindView(view, context, cursor);
        return view;
    }

    /**
     * Every page is rebuilt when the data changes, since rows may have moved.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Shows the rows of newCursor (null for none) and returns the previous cursor, which is not
     * closed.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Swapping in the cursor already shown returns null, not that cursor, so a caller that
        // closes the returned cursor does not close the one still in use.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return oldCursor;
    }

    protected abstract View newView(Context context, Cursor cursor, ViewGroup viewGroup);

    protected abstract void bindView(View view, Context context, Cursor cursor);
}
