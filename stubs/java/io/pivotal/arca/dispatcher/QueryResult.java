// Stand-in for the Arca library's io.pivotal.arca.dispatcher.QueryResult (library not served by
// any registry): the cursor a Query produced.
package io.pivotal.arca.dispatcher;

import android.database.Cursor;

public class QueryResult {

    private final Cursor mResult;

    public QueryResult(Cursor result) {
        mResult = result;
    }

    public Cursor getResult() {
        return mResult;
    }
}
