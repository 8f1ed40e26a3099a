/*
 * Starts a network fetch when a tracks query finds no local rows. onPostExecute reads the result
 * cursor, and on zero rows starts a FetchTracksOperation for the queried URI through
 * OperationService. It returns flag 2 only when that start succeeds and 0 in every other case.
 */
package com.lanvano.beatport.playlist;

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

    /**
     * Set only by the public constructor; it stays null when the private one is used.
     */
    private AccessConfig mAccessConfig = null;

    private TracksRequestMonitor() {
        //Do nothing.
    }

    public TracksRequestMonitor(AccessConfig accessConfig) {
        mAccessConfig = accessConfig;
    }

    @Override
    public int onPostExecute(Context context, Query query, QueryResult result) {
        int continueMonitorFlags = 0;

        Cursor cursor = result.getResult();

        if (cursor.getCount() == 0) {
            Log.i(TAG, "database is empty, fetching information");
            if (getDataFromNetwork(context, query.getUri())) {
                // flag 2: a network fetch was started for this query
                continueMonitorFlags |= 2;
            } else {
                Log.w(TAG, "fetch couldn't be started");
            }
        }

        // A non-empty result and a fetch that could not start both return 0.
        return continueMonitorFlags;
    }

    private boolean getDataFromNetwork(Context context, Uri uri) {

        // Returns what OperationService.start reports; false makes onPostExecute log a warning and
        // return 0.
        return OperationService.start(context, new FetchTracksOperation(uri));
    }
}
