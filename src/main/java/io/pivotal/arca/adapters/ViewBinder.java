/*
 * Callback that fills one view from a cursor row for a Binding and returns whether it handled that
 * view.
 */
package io.pivotal.arca.adapters;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

public interface ViewBinder {

    boolean setViewValue(View view, Cursor cursor, Binding binding);

    static class DefaultViewBinder implements ViewBinder {

        @Override
        public boolean setViewValue(View view, Cursor cursor, Binding binding) {
            // Only TextViews are filled, with the string at the binding's column; any other view
            // returns false.
            if (view instanceof TextView) {
                return setViewValue((TextView) view, cursor, binding);
            }

            return false;
        }

        public boolean setViewValue(TextView view, Cursor cursor, Binding binding) {
            view.setText(cursor.getString(binding.getColumnIndex()));

            return true;
        }
    }
}
