/*
 * Background task that loads a sound collection from an absolute URL and replaces the
 * playing-queue table with its tracks, then sends the given PendingIntent. A first collection
 * passed in is written to the queue in onPreExecute, before the fetch. The fetched result then
 * replaces it in onPostExecute. Any failure gives null, which leaves the queue as it was and sends
 * no intent.
 */
package com.lanvano.beatport.operations;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.BeatportCollection;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.SoundCollection;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.storage.BeatportDatabaseUtils;

import java.io.IOException;

public class FetchPlaylistTask extends AsyncTask<String, Void, BeatportCollection<Sound>> {

    private static final String TAG = FetchPlaylistTask.class.getSimpleName();
    private final NetworkManager mNetworkManager;
    private PendingIntent mPending;
    private Context mContext;
    /**
     * Optional collection written to the queue before the network call, so the queue fills at once
     * and is then overwritten.
     */
    private BeatportCollection<Sound> mFirstCollection;

    public FetchPlaylistTask(Context context, PendingIntent pending, NetworkManager networkManager) {
        mContext = context;
        mPending = pending;
        mNetworkManager = networkManager;
    }

    public FetchPlaylistTask(Context context, PendingIntent pending, NetworkManager networkManager, BeatportCollection<Sound> firstCollection) {
        mContext = context;
        mPending = pending;
        mNetworkManager = networkManager;
        mFirstCollection = firstCollection;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mFirstCollection != null) {
            // Runs on the UI thread, so this writes the queue synchronously, the same way a
            // fetched result is written.
            onPostExecute(mFirstCollection);
        }
    }

    @Override
    protected BeatportCollection<Sound> doInBackground(String... params) {
        // params[0] is the absolute URL; if it is missing, null or empty, the task logs and
        // returns null with no network call.
        if (params.length < 1 || params[0] == null || params[0].isEmpty()) {
            Log.e(TAG, "no url parameter");
            return null;
        }
        Log.d(TAG, "Fetching Playlist for " + params[0]);
        BeatportCollection<Sound> response = null;
        try {
            // A task already cancelled skips the call; AsyncTask then runs onCancelled instead of
            // onPostExecute.
            response = !isCancelled() ? mNetworkManager.makeAbsoluteApiCall(params[0], SoundCollection.class) : null;
        } catch (AccessManager.AccessException e) {
            // Each failure is logged and response stays null, so the caller sees the same null
            // result for every error.
            Log.e(TAG, "could not get list because of access error: " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        } catch (NetworkException e) {
            Log.e(TAG, e.getMessage());
        }
        return response;
    }

    @Override
    protected void onPostExecute(BeatportCollection<Sound> response) {
        super.onPostExecute(response);

        updatePlaylistCollectionInDatabase(response);
    }

    /**
     * Public so a caller can write a collection it already holds. A null response returns at once,
     * without touching the queue or sending the intent.
     */
    public void updatePlaylistCollectionInDatabase(BeatportCollection<Sound> response) {
        if (response == null) {
            return;
        }

        ContentValues[] soundContentValues = BeatportDatabaseUtils.getTracksContentValues(response.getItems());
        // A null result from the conversion stops here with a toast, leaving the existing queue
        // rows in place.
        if (soundContentValues == null) {
            Log.w(TAG, "error fetching list");
            Toast.makeText(mContext, "Error fetching list", Toast.LENGTH_SHORT).show();
            return;
        }

        ContentResolver cr = mContext.getContentResolver();
        // Clearing the queue first makes the insert replace the old queue instead of adding to it.
        cr.delete(BeatportDatabaseProvider.Uris.PLAYING_QUEUE, null, null);

        cr.bulkInsert(BeatportDatabaseProvider.Uris.PLAYING_QUEUE, soundContentValues);

        // Sent only after the queue is rewritten, so the intent's receiver sees the new rows.
        sendPendingIntent();
    }

    private void sendPendingIntent() {
        try {
            mPending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
