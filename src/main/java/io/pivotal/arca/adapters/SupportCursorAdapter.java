/*
 * Does the same row binding as the framework variant but on the support-library
 * ResourceCursorAdapter: a CursorAdapterHelper binds each row using its view type.
 */
package io.pivotal.arca.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;

import java.util.Collection;

public class SupportCursorAdapter extends ResourceCursorAdapter {

    private final CursorAdapterHelper helper;

    public SupportCursorAdapter(Context context, int layout, Collection<Binding> bindings) {
        super(context, layout, null, 0);
        helper = new CursorAdapterHelper(bindings);
    }

    public void setViewBinder(ViewBinder viewBinder) {
        helper.setViewBinder(viewBinder);
    }

    public boolean hasResults() {
        // Returns false both when there is no cursor and when the cursor is empty.
        Cursor cursor = getCursor();
        return cursor != null && cursor.getCount() > 0;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The type is looked up from the cursor's current row.
        int type = getItemViewType(cursor.getPosition());
        helper.bindView(view, context, cursor, type);
    }
}
