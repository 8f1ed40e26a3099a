/*
 * Deletes each given playlist id in turn through the network manager and collects the ids that
 * failed. It also clears the remembered last playlist when that playlist is deleted.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.playlist.PlaylistManager;

import java.util.ArrayList;
import java.util.List;

public class DeletePlaylistLoader extends ApiAsyncLoader<DeletePlaylistLoader.DeleteResult> {

    public static class DeleteResult {
        public List<String> failedItems = new ArrayList<String>();
        public boolean success = true;
    }

    private final NetworkManager networkManager;
    private final PlaylistManager playlistManager;
    private final List<String> playlistIds;


    public DeletePlaylistLoader(BeatportApplication application, List<String> playlistIds) {
        super(application, LoadStrategy.REFRESH_ONLY);
        this.playlistIds = playlistIds;
        this.networkManager = application.getNetworkManager();
        playlistManager = application.getPlaylistManager();
    }

    @Override
    protected LoaderResult<DeleteResult> load(boolean cacheOnly) {
        LoaderResult<DeleteResult> result = new LoaderResult<DeleteResult>();

        DeleteResult deleteResult = new DeleteResult();

        // Ids are tried one by one and one failure does not stop the rest. An empty list gives
        // success true with no failed items; an id listed twice is attempted twice.
        for (String playlistId : playlistIds) {
            if (networkManager.deletePlaylist(playlistId)) {
                // Only a successful delete clears the remembered last playlist, so it never keeps
                // pointing at a removed playlist.
                if (playlistId.equals(playlistManager.getLastPlaylistId())) {
                    // The deleted item was the last playlist used
                    playlistManager.clearLastPlaylist();
                }
            } else {
                deleteResult.success = false;
                deleteResult.failedItems.add(playlistId);
            }
        }

        result.value = deleteResult;
        return result;
    }
}
