/*
 * Builds one section per genre group. It fetches the grouped list of references, starts one
 * request per reference URL on a cached thread pool, and turns each result into a section titled
 * from its metadata, in the same order as the references. Every request uses a one-hour cache
 * time. Any exception leaves the response without a value; only a NetworkException also sets
 * errorCode.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationBuilderHelper;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.collections.GenreCollection;
import com.lanvano.beatport.models.collections.ListReferenceCollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * This loader is used with list view to populate it with genre information
 *
 */
public class GenreByCategoryLoader extends ApiAsyncLoader<List<ComplexPresentationSection>> {

	/**
	 * 1000 × 60 × 60 = 3,600,000 ms, one hour, used both for the group list and for each genre
	 * request.
	 */
	private static int CACHE_TIME_MS = 1000 * 60 * 60; // cache time *ms*

	private NetworkManager networkManager;

	public GenreByCategoryLoader(BeatportApplication application) {
		super(application, LoadStrategy.REFRESH_ONLY);
		networkManager = application.getNetworkManager();
	}

	@Override
	protected LoaderResult<List<ComplexPresentationSection>> load(
			boolean fromCache) {
		LoaderResult<List<ComplexPresentationSection>> response = new LoaderResult<List<ComplexPresentationSection>>();
		try {
            ExecutorService returnCollection = Executors.newCachedThreadPool();

			String apiCall = "/lists/genres_grouped";
			ListReferenceCollection listCollection = networkManager.makeApiCall(
					apiCall, ListReferenceCollection.class, true,CACHE_TIME_MS);

            List<ListReference> list = listCollection.getItems();
            List<Future<GenreCollection>> futures = new ArrayList<>();
            List<ComplexPresentationSection> dataList = new ArrayList<>();

            // Every request is submitted before any is awaited, so they run concurrently, and the
            // futures list keeps the reference order.
            for (ListReference ref : list) {
                Future<GenreCollection> genre = networkManager.getAbsoluteApiCall(ref.url).fromCacheTime(CACHE_TIME_MS)
                        .<GenreCollection>performApiCallFuture(returnCollection,GenreCollection.class);
                futures.add(genre);
            }

            for (Future<GenreCollection> future : futures) {
				// get() is called twice on each future; the second call returns the already
				// completed result without waiting again. A failed request throws
				// ExecutionException here, so one failed group drops every section.
				ComplexPresentationSection data = ComplexPresentationBuilderHelper.createSectionFromCollection(future.get(), future.get().getMetadata().getTitle(getContext()), false, true).create(getContext());
                dataList.add(data);
            }

            returnCollection.shutdown();
			response.value = dataList;
		} catch (AccessManager.AccessException | IOException e) {
			e.printStackTrace();
		} catch (NetworkException e) {
			response.errorCode = e.code;
			e.printStackTrace();
		} catch (Exception e){
            e.printStackTrace();
        }
		return response;
	}

}
