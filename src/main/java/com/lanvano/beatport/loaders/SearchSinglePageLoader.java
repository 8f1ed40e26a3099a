/*
 * Fetches a search results page from an absolute URL and returns its second result when that entry
 * has the requested type. The api call is built from the URL, told through the refresh flag
 * whether to force a cached response, and parsed as SearchResults. The element at index 1 is
 * checked against resultClass before the unchecked cast.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.BeatportApi;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.SearchResults;

public class SearchSinglePageLoader<T> extends ApiAsyncLoader<T> {
    private static final String TAG = SearchSinglePageLoader.class.getSimpleName();

    private String url;
    private Class<T> resultClass;
    private NetworkManager networkManager;

    /**
     * Loads the second result of a search results page
     * @param application Application
     * @param url Page's url
     * @param resultClass Expected resultType
     */
    public SearchSinglePageLoader(BeatportApplication application, String url, Class<T> resultClass) {
        super(application, LoadStrategy.REFRESH_ONLY);
        this.networkManager = application.getNetworkManager();
        this.url = url;
        this.resultClass = resultClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected LoaderResult<T> load(boolean refresh) {
        LoaderResult<T> result = new LoaderResult<T>();
        // The refresh flag is passed to forceResponseFromCache as is.
        BeatportApi.ApiCall apiCall = networkManager.getAbsoluteApiCall(url).forceResponseFromCache(refresh);
        try {
            SearchResults searchResults = apiCall.performApiCall(SearchResults.class);
            
            // Index 1 is the second entry, so at least two results are needed; a page with one
            // result leaves the value null.
            if (searchResults.hasResults() && searchResults.results.size() >= 2) {
                // isInstance guards the unchecked cast, so an entry of another type yields a null
                // value instead of a wrongly typed one.
                if (resultClass.isInstance(searchResults.results.get(1))) {
                    result.value = (T) searchResults.results.get(1);
                }
            }

        } catch (NetworkException e) {
            // Network errors set errorCode; any other exception is only logged, leaving errorCode
            // 0.
            result.errorCode = e.code;
        } catch (Exception e) {
            Log.d(TAG, "Error " + e.getMessage());
        }

        return result;
    }
}
