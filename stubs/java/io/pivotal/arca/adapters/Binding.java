// Stand-in for the Arca library's io.pivotal.arca.adapters.Binding (library not served by any
// registry): ties a view id in a list row to a cursor column.
package io.pivotal.arca.adapters;

public class Binding {

    private final int mViewId;
    private final String mColumnName;
    private int mColumnIndex = -1;

    public Binding(int viewId, String columnName) {
        mViewId = viewId;
        mColumnName = columnName;
    }

    public int getViewId() {
        return mViewId;
    }

    public String getColumnName() {
        return mColumnName;
    }

    /**
     * The column's index in the cursor being bound, -1 if it has none.
     */
    public int getColumnIndex() {
        return mColumnIndex;
    }

    void setColumnIndex(int columnIndex) {
        mColumnIndex = columnIndex;
    }
}
