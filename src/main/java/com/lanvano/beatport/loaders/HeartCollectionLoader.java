/*
 * Loads one hearted collection for a given user, choosing sounds, artists or labels by the class
 * passed in, and always makes a fresh request. Failures are logged and leave the value null.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.CollectionRequestInfo;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.collections.ArtistCollection;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.models.collections.LabelCollection;
import com.lanvano.beatport.models.collections.SoundCollection;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class HeartCollectionLoader<T extends BeatportCollection> extends ApiAsyncLoader<T> {

    private static final String TAG = HeartCollectionLoader.class.getSimpleName();
    private NetworkManager networkManager;
    /**
     * Decides which request load makes; a class that matches none of the three branches leaves the
     * value null.
     */
    private Class<T> collectionClass;
    private String userId;

    public HeartCollectionLoader(BeatportApplication beatportApplication, String userId, Class<T> collectionClass){
        super(beatportApplication, LoadStrategy.REFRESH_ONLY);
        networkManager = beatportApplication.getNetworkManager();
        this.userId = userId;
        this.collectionClass = collectionClass;
    }


    @Override
    protected LoaderResult<T> load(boolean fromCache) {

        LoaderResult<T> loaderResult = new LoaderResult<>();
        try {

            // collectionClass is the supertype side of each check. For example,
            // SoundCollection.class matches the first branch, and a class that is a supertype of
            // several collection types matches whichever branch comes first.
            if(collectionClass.isAssignableFrom(SoundCollection.class)){
                // The request info is built from the user id alone, without the page size and page
                // that the other loaders pass.
                loaderResult.value = (T)networkManager.getHeartedSounds(CollectionRequestInfo.createCollectionRequestInfo(userId), false);
            } else if(collectionClass.isAssignableFrom(ArtistCollection.class)){
                loaderResult.value = (T)networkManager.getHeartedArtists(CollectionRequestInfo.createCollectionRequestInfo(userId), false);
            } else if(collectionClass.isAssignableFrom(LabelCollection.class)){
                loaderResult.value = (T)networkManager.getHeartedLabels(CollectionRequestInfo.createCollectionRequestInfo(userId), false);
            }
        }  catch (ExecutionException | InterruptedException | IOException | AccessManager.AccessException | NetworkException e) {
            Log.w(TAG, "Issue loading heart collection, issue: " + e.getMessage());
            e.printStackTrace();
        }

        return loaderResult;
    }
}
