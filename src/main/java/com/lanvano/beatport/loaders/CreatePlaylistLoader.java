/*
 * Creates a new playlist with the given name and visibility through a single network call. The new
 * playlist is returned as the result's value. The cacheOnly flag is ignored.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.models.collections.SoundCollection;

import java.io.IOException;

public class CreatePlaylistLoader extends ApiAsyncLoader<SoundCollection> {

    private final NetworkManager networkManager;
    private final String playlistName;
    private final boolean isPublic;

    public CreatePlaylistLoader(BeatportApplication application, String playlistName, boolean isPublic) {
        super(application, LoadStrategy.REFRESH_ONLY);
        this.networkManager = application.getNetworkManager();
        this.playlistName = playlistName;
        this.isPublic = isPublic;
    }

    @Override
    protected LoaderResult<SoundCollection> load(boolean cacheOnly) {
        LoaderResult<SoundCollection> result = new LoaderResult<SoundCollection>();
        try {
            SoundCollection newPlaylist = networkManager.postNewPlaylist(playlistName, isPublic);

            result.value = newPlaylist;
        } catch (NetworkException e) {
            // All three failure types map to the same errorCode of 2 and leave the value null, so
            // callers cannot tell them apart.
            result.errorCode = 2;
        } catch (AccessManager.AccessException e) {
            result.errorCode = 2;
        } catch (IOException e) {
            result.errorCode = 2;
        }
        return result;
    }
}
