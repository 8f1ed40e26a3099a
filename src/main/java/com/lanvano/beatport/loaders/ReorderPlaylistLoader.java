/*
 * Sends a new item order for a playlist, then reads back that playlist's metadata. load first
 * calls updatePlaylistItems. Only when that call succeeds does it fetch the metadata on a
 * one-thread executor and wait for it; otherwise it sets errorCode to UPDATE_FAILED_ERROR.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.models.collections.SoundListMetadata;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReorderPlaylistLoader extends ApiAsyncLoader<SoundListMetadata> {

    private static final int UPDATE_FAILED_ERROR = 1;
    NetworkManager networkManager;
    String playlistId;
    List<String> itemIds;

    public ReorderPlaylistLoader(BeatportApplication application, String playlistId, List<String> itemIds) {
        super(application, LoadStrategy.REFRESH_ONLY);
        this.networkManager = application.getNetworkManager();
        this.playlistId = playlistId;
        this.itemIds = itemIds;
    }

    @Override
    protected LoaderResult<SoundListMetadata> load(boolean refresh) {
        LoaderResult<SoundListMetadata> result = new LoaderResult<SoundListMetadata>();

        if (networkManager.updatePlaylistItems(playlistId, itemIds)) {
            // A fresh single-thread executor runs this one metadata request and is shut down after
            // the wait ends.
            ExecutorService executorService = Executors.newSingleThreadExecutor();

            try {
                // Passes false rather than the refresh argument, and get() blocks until the
                // metadata arrives.
                result.value = networkManager.getSoundListMetadataForId(false, 0, executorService, playlistId).get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }

            // Reached after success and after a caught interrupt or execution failure, so the
            // executor thread does not outlive the call in those cases.
            executorService.shutdown();
        } else {
            result.errorCode = UPDATE_FAILED_ERROR;
        }

        return result;
    }
}
