/*
 * Arca request monitor that starts a FetchTracksOperation for the query's URI when the query's
 * cursor has no rows. onPostExecute returns 2 only when that fetch was started and 0 in every
 * other case, both when rows were present and when the operation service did not start the fetch.
 */
package com.lanvano.beatport.playback.queue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.AccessConfig;
import com.lanvano.beatport.operations.FetchTracksOperation;

import io.pivotal.arca.dispatcher.Query;
import io.pivotal.arca.dispatcher.QueryResult;
import io.pivotal.arca.monitor.RequestMonitor;
import io.pivotal.arca.service.OperationService;

public class TracksRequestMonitor extends RequestMonitor.AbstractRequestMonitor {

    private static final String TAG = TracksRequestMonitor.class.getSimpleName();
    private AccessConfig accessConfig = null;

    /**
     * The private no-argument constructor leaves the access-config constructor as the only way to
     * create a monitor from outside.
     */
    private TracksRequestMonitor() {}

    public TracksRequestMonitor(AccessConfig accessConfig) {
        this.accessConfig = accessConfig;
    }

    @Override
    public int onPostExecute(Context context, Query query, QueryResult result) {
        int monitored = 0;
        Cursor cursor = result.getResult();

        final int count = cursor.getCount();
        // Only an empty result triggers a fetch; any returned rows leave the value at 0.
        if (0 == count) {
            Log.i(TAG, "database is empty, fetching information");
            if (startTrackFetch(context, query.getUri())) {
                monitored = 2;
            } else {
                Log.w(TAG, "fetch couldn't be started");
            }
        }
        return monitored;
    }

    private boolean startTrackFetch(final Context context, final Uri uri) {
        // The result is whatever OperationService.start reports for the new fetch operation.
        return OperationService.start(context, new FetchTracksOperation(uri));
    }
}
