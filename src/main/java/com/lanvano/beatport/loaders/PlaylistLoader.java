/*
 * Fetches a full playlist for a collection of ids from the network manager, using the REFRESH_ONLY
 * strategy.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.collections.IdCollection;
import com.lanvano.beatport.models.collections.Playlist;

import java.util.concurrent.ExecutionException;

public class PlaylistLoader extends ApiAsyncLoader<Playlist> {
    private static final String TAG = PlaylistLoader.class.getSimpleName();
    NetworkManager networkManager;
    IdCollection ids;

    public PlaylistLoader(BeatportApplication application, IdCollection ids) {
        super(application, LoadStrategy.REFRESH_ONLY);
        this.networkManager = application.getNetworkManager();
        this.ids = ids;
    }

    @Override
    protected LoaderResult<Playlist> load(boolean refresh) {
        LoaderResult<Playlist> result = new LoaderResult<Playlist>();
        try {
            // The refresh flag supplied by the base loader is passed through unchanged.
            result.value = networkManager.getFullPlaylist(this.ids, refresh);
        } catch (ExecutionException | InterruptedException e) {
            Log.w(TAG, "Error fetching full playlist " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
}
