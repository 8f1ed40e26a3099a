// Stand-in for the Arca library's io.pivotal.arca.adapters.CursorAdapterHelper (library not served
// by any registry): fills a row's views from the cursor's columns through a ViewBinder, shared by
// ModernCursorAdapter and SupportCursorAdapter.
package io.pivotal.arca.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;

/**
 * For each binding whose view is in the row and whose column is in the cursor, the custom binder
 * (if set) is asked first; when it returns false the default binder (TextViews only) is used.
 */
public class CursorAdapterHelper {

    private final Collection<Binding> mBindings;
    private final ViewBinder mDefaultBinder = new ViewBinder.DefaultViewBinder();
    private ViewBinder mViewBinder;

    public CursorAdapterHelper(Collection<Binding> bindings) {
        mBindings = bindings == null ? new ArrayList<Binding>() : bindings;
    }

    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    /**
     * itemViewType is the row's type; rows of each type hold only the views their layout has,
     * and bindings whose view is absent from the row are skipped.
     */
    public void bindView(View view, Context context, Cursor cursor, int itemViewType) {
        for (Binding binding : mBindings) {
            View child = view.findViewById(binding.getViewId());
            int columnIndex = cursor.getColumnIndex(binding.getColumnName());
            if (child == null || columnIndex < 0) {
                continue;
            }
            binding.setColumnIndex(columnIndex);
            if (mViewBinder == null || !mViewBinder.setViewValue(child, cursor, binding)) {
                mDefaultBinder.setViewValue(child, cursor, binding);
            }
        }
    }
}
