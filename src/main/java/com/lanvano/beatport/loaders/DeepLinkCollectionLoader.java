/*
 * Fetches a collection by id, as the plain collection loader does, then fetches its sound-list
 * metadata on a single-thread executor and attaches it to the collection. Only network errors
 * carry a code into the result. The executor is shut down on every path.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.models.collections.SoundListMetadata;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeepLinkCollectionLoader<T extends BeatportCollection> extends ApiAsyncLoader<T> {

    private NetworkManager networkManager;
    private String collectionId;
    private Class<T> collectionClass;
    private String deepLinkParam;

    public DeepLinkCollectionLoader(BeatportApplication context, String collectionId,
                                      LoadStrategy loadStrategy, Class<T> collectionClass, String deepLinkParam) {
        super(context, loadStrategy);
        networkManager = context.getNetworkManager();
        this.collectionId = collectionId;
        this.collectionClass = collectionClass;
        this.deepLinkParam = deepLinkParam;
    }

    @Override
    protected LoaderResult<T> load(boolean cacheOnly) {
        LoaderResult<T> objectLoaderResult = new LoaderResult<T>();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            T collection = networkManager.getBeatportCollection(collectionId, cacheOnly, 0, null, collectionClass);
            // The value is set before the metadata fetch. If that fetch fails or is interrupted,
            // the result still holds the collection, without metadata.
            objectLoaderResult.value = collection;
            SoundListMetadata metaData = (SoundListMetadata) networkManager.getSoundListMetadata(cacheOnly, 900000, executor, collectionId).get();

            SoundCollection sColl = (SoundCollection) collection ;
            sColl.setSoundListMetadata(metaData);
        } catch (IOException | AccessManager.AccessException e) {
            e.printStackTrace();
        } catch (NetworkException e) {
            e.printStackTrace();
            objectLoaderResult.errorCode = e.code;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on every caught failure, so each load releases its executor
            // thread.
            executor.shutdown();
        }
        return objectLoaderResult;
    }

}
