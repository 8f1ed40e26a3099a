package com.lanvano.beatport.loaders;

import android.support.annotation.Nullable;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.playlist.PlaylistManager;

import java.io.IOException;

public class EditPlaylistLoader extends ApiAsyncLoader<SoundCollection> {

    private final NetworkManager networkManager;
    private final PlaylistManager playlistManager;
    private final String playlistId;
    private final String playlistName;
    private final Boolean isPublic;


    /**
     * Make an Edit playlist api call. If one of fields are null we don't change it.
     * @param application Application, so that Loader can access proper network and account stuff.
     * @param playlistId Required. Id of playlist for edit.
     * @param playlistName Optional. Can be null.
     * @param isPublic Optional. Can be null.
     */
    public EditPlaylistLoader(BeatportApplication application, String playlistId, @Nullable String playlistName, @Nullable Boolean isPublic){
        super(application, LoadStrategy.REFRESH_ONLY);

        networkManager    = application.getNetworkManager();
        playlistManager   = application.getPlaylistManager();
        this.playlistId   = playlistId;
        this.playlistName = playlistName;
        this.isPublic     = isPublic;

    }


    @Override
    protected LoaderResult<SoundCollection> load(boolean fromCache) {

        LoaderResult<SoundCollection> loaderResult = new LoaderResult<>();
        try {
            // A null playlistName or isPublic is passed through unchanged so that field is left as
            // it is.
            SoundCollection editedPlaylist = networkManager.editPlaylistData(playlistId, this.playlistName, this.isPublic);

            //update last playlist name:
            if (playlistName != null && playlistId.equals(playlistManager.getLastPlaylistId())) {

                // This runs only when a new playlistName was given, so a null name keeps the remembered one.
                playlistManager.setLastPlaylistName(playlistName);
            }
            loaderResult.value = editedPlaylist;
        } catch (AccessManager.AccessException | IOException e) {
            e.printStackTrace();
        } catch (NetworkException e) {
            loaderResult.errorCode = e.code;
            e.printStackTrace();
        }
        return loaderResult;
    }

}
