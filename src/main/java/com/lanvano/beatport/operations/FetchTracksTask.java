/*
 * Arca task that downloads the sounds list and makes it the new playing queue. onExecuteNetworking
 * calls the relative /sounds endpoint through BeatportApi.ApiCall and turns the returned items
 * into ContentValues. onExecuteProcessing then deletes every row at the PLAYING_QUEUE URI and
 * bulk-inserts those values. A null response yields null values, which leaves the stored queue
 * untouched.
 */
package com.lanvano.beatport.operations;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.BeatportApi;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.storage.BeatportDatabaseUtils;
import com.squareup.okhttp.OkHttpClient;

import io.pivotal.arca.service.Task;
import io.pivotal.arca.threading.Identifier;

public class FetchTracksTask extends Task<ContentValues[]> {
    private static final String TAG = FetchTracksTask.class.getSimpleName();

    private final AccessManager accessManager;

    public FetchTracksTask(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

    @Override
    public Identifier<?> onCreateIdentifier() {
        // Fixed identifier, so every instance of this task shares one identity.
        return new Identifier<String>("fetch_tracks_task");
    }

    @Override
    public ContentValues[] onExecuteNetworking(Context context) throws Exception {
        ContentValues[] values = null;
        final BeatportApi.ApiCall<SoundCollection> getSoundsRequest = new BeatportApi.ApiCall<>(
                new OkHttpClient(), accessManager, context)
                .relativeUrl("/sounds");
        final SoundCollection response = getSoundsRequest.performApiCall(SoundCollection.class);
        if(response != null) {
            values = BeatportDatabaseUtils.getTracksContentValues(response.getItems());
        } else {
            Log.e(TAG, "track response is invalid");
        }
        return values;
    }

    @Override
    public void onExecuteProcessing(Context context, ContentValues[] responseValue) throws Exception {
        if(null != responseValue) {
            final ContentResolver contentResolver = context.getContentResolver();
            // The delete runs first so the inserted rows replace the queue rather than add to it;
            // a null selection removes all rows.
            contentResolver.delete(BeatportDatabaseProvider.Uris.PLAYING_QUEUE, null, null);
            contentResolver.bulkInsert(
                    BeatportDatabaseProvider.Uris.PLAYING_QUEUE, responseValue);
        }
    }

}
