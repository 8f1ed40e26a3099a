// Stand-in for the Arca library's io.pivotal.arca.dispatcher.Query (library not served by any
// registry): what an Arca fragment loads from a content provider (URI and sort order).
package io.pivotal.arca.dispatcher;

import android.net.Uri;

public class Query {

    private final Uri mUri;
    private String mSortOrder;

    public Query(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    public String getSortOrder() {
        return mSortOrder;
    }
}
