/*
 * Fetches up to 100 genres sorted by name, puts a home-page genre in front of them, and returns
 * the result as a single untitled section. A NetworkException has its code copied onto the
 * response; other failures leave both the value and the error code unset.
 */
package com.lanvano.beatport.loaders;

import android.net.Uri;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationBuilderHelper;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.models.Genre;
import com.lanvano.beatport.models.collections.GenreCollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This loader is used with list view which is populated with genre information
 *
 */
public class GenreAlphabeticalLoader extends ApiAsyncLoader<List<ComplexPresentationSection>> {

	/**
	 * One hour: 1000 ms × 60 × 60 = 3,600,000 ms, passed as the cache time of the genre request.
	 */
	private static int CACHE_TIME_MS = 1000 * 60 * 60; // cache time *ms*

	private NetworkManager networkManager;

	public GenreAlphabeticalLoader(BeatportApplication application) {
		super(application, LoadStrategy.REFRESH_ONLY);
		networkManager = application.getNetworkManager();
	}

	@Override
	protected LoaderResult<List<ComplexPresentationSection>> load(
			boolean fromCache) {
		LoaderResult<List<ComplexPresentationSection>> response = new LoaderResult<List<ComplexPresentationSection>>();

		try {
			GenreCollection genreCollection;
			// The built string is the relative path
			// "/genres?page_size=100&has_list=true&sort_by=name".
			Uri.Builder requestParams = new Uri.Builder().path("/genres");
			requestParams.appendQueryParameter("page_size",String.valueOf(100));
			requestParams.appendQueryParameter("has_list", String.valueOf(true));
			requestParams.appendQueryParameter("sort_by", "name");

			genreCollection = networkManager.makeApiCall(requestParams.build().toString(),GenreCollection.class, true, CACHE_TIME_MS);

			List<Genre> tempList  = genreCollection.getItems();
			final Genre EXPLORE_BY_DIFFICULTY_GENRE = Genre.getHomepageGenre(getContext());

			// Index 0 puts the home-page genre ahead of the alphabetically sorted entries.
			tempList.add(0, EXPLORE_BY_DIFFICULTY_GENRE);

			ComplexPresentationSection data = ComplexPresentationBuilderHelper.createSectionFromCollection(genreCollection, null, false, false).create(getContext());

			List<ComplexPresentationSection> dataList = new ArrayList<ComplexPresentationSection>();
			dataList.add(data);
			response.value = dataList;
		} catch (AccessManager.AccessException | IOException e) {
			e.printStackTrace();
		} catch (NetworkException e) {
			// The network error code is kept so the caller can react to server errors; value stays
			// null.
			response.errorCode = e.code;
			e.printStackTrace();
		}
		return response;
	}

}
