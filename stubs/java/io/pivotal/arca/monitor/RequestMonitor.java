// Stand-in for the Arca library's io.pivotal.arca.monitor.RequestMonitor (library not served by
// any registry): a hook that sees each query result and may react to it (e.g. start a fetch).
package io.pivotal.arca.monitor;

import android.content.Context;

import io.pivotal.arca.dispatcher.Query;
import io.pivotal.arca.dispatcher.QueryResult;

public interface RequestMonitor {

    /**
     * Called after a query has run. The returned flags are the monitor's own; 0 means it did
     * nothing.
     */
    int onPostExecute(Context context, Query query, QueryResult result);

    abstract class AbstractRequestMonitor implements RequestMonitor {

        public AbstractRequestMonitor() {
        }

        @Override
        public int onPostExecute(Context context, Query query, QueryResult result) {
            return 0;
        }
    }
}
