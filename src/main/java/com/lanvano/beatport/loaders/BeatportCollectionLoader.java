/*
 * Fetches a single collection by id through the network manager, typed by the class the caller
 * passes. Whether it reads from cache, the network, or both comes from the strategy given to the
 * base class.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.models.collections.BeatportCollection;

import java.io.IOException;

public class BeatportCollectionLoader<T extends BeatportCollection> extends ApiAsyncLoader<T> {

    private NetworkManager networkManager;
    private String collectionId;
    private Class<T> collectionClass;

    public BeatportCollectionLoader(BeatportApplication context, String collectionId,
                                      LoadStrategy loadStrategy, Class<T> collectionClass) {
        super(context, loadStrategy);
        networkManager = context.getNetworkManager();
        this.collectionId = collectionId;
        this.collectionClass = collectionClass;
    }

    @Override
    protected LoaderResult<T> load(boolean cacheOnly) {
        LoaderResult<T> objectLoaderResult = new LoaderResult<T>();
        try {
            T collection = networkManager.getBeatportCollection(collectionId, cacheOnly, 0, null, collectionClass);
            objectLoaderResult.value = collection;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AccessManager.AccessException e) {
            e.printStackTrace();
        } catch (NetworkException e) {
            e.printStackTrace();
            // Only a network failure carries a code into the result. IO and access failures leave
            // both value and errorCode at their defaults.
            objectLoaderResult.errorCode = e.code;
        }
        return objectLoaderResult;
    }

}
