/*
 * Fetches one page of the current account's hearted playlists, LIST_REFERENCE_LOAD_COUNT per page,
 * with cache-then-refresh loading. load builds request info for the account at the given page and
 * hands it to the network manager along with the refresh flag.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.CollectionRequestInfo;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.models.collections.ListReferenceCollection;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class PlaylistHeartedLoader extends ApiAsyncLoader<ListReferenceCollection> {
    /**
     * Page size passed with every request this loader makes.
     */
    public static final int LIST_REFERENCE_LOAD_COUNT = 20;
    private final NetworkManager networkManager;
    private final int page;

    public PlaylistHeartedLoader(BeatportApplication application, int page) {
        super(application, LoadStrategy.CACHE_THEN_REFRESH);
        this.networkManager = application.getNetworkManager();
        this.page = page;
    }

    @Override
    protected LoaderResult<ListReferenceCollection> load(boolean refresh) {
        LoaderResult<ListReferenceCollection> result = new LoaderResult<ListReferenceCollection>();

        try {
            CollectionRequestInfo collectionRequestInfo
                    = CollectionRequestInfo.createCollectionRequestInfoForMe(LIST_REFERENCE_LOAD_COUNT, page);

            result.value = networkManager.getHeartedPlaylists(collectionRequestInfo, refresh);
        } catch (AccessManager.AccessException | IOException | ExecutionException | InterruptedException ex) {
            ex.printStackTrace();
            // Todo handle the AccessException
        } catch (NetworkException e) {
            // The NetworkException's code becomes the result's errorCode.
            result.errorCode = e.code;
            e.printStackTrace();
        }

        return result;
    }
}
