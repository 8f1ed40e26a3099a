/*
 * List adapter built on the framework ResourceCursorAdapter. It inflates one layout for every row
 * and hands each row's binding to a CursorAdapterHelper built from the given bindings, along with
 * that row's view type.
 */
package io.pivotal.arca.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;

import java.util.Collection;

@TargetApi(11)
public class ModernCursorAdapter extends ResourceCursorAdapter {

    private final CursorAdapterHelper helper;

    public ModernCursorAdapter(Context context, int layout, Collection<Binding> bindings) {
        // Starts with no cursor and flags 0, so no auto-requery or content observer is registered.
        super(context, layout, null, 0);
        helper = new CursorAdapterHelper(bindings);
    }

    public void setViewBinder(ViewBinder viewBinder) {
        helper.setViewBinder(viewBinder);
    }

    public boolean hasResults() {
        Cursor cursor = getCursor();
        return cursor != null && cursor.getCount() > 0;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int type = getItemViewType(cursor.getPosition());
        helper.bindView(view, context, cursor, type);
    }
}
