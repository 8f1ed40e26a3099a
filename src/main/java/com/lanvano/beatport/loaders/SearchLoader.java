/*
 * Runs one search query with a result filter through the network manager and wraps the results,
 * using the REFRESH_ONLY strategy. Errors show up only through errorCode: 1 for access or I/O
 * failures, or the NetworkException's own code.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.BeatportApi;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.api.NetworkMonitor;
import com.lanvano.beatport.models.SearchResults;

import java.io.IOException;

public class SearchLoader extends ApiAsyncLoader<SearchResults> {
    private static final String TAG = SearchLoader.class.getSimpleName();
    private final NetworkManager networkManager;
    private final String query;
    private final BeatportApi.SearchResultFilter resultFilter;
    private final NetworkMonitor networkMonitor;

    public SearchLoader(String query, BeatportApi.SearchResultFilter searchResultFilter, BeatportApplication application, NetworkMonitor networkMonitor) {
        super(application, LoadStrategy.REFRESH_ONLY);
        this.networkManager = application.getNetworkManager();
        this.networkMonitor = networkMonitor;
        this.query = query;
        this.resultFilter = searchResultFilter;
    }

    @Override
    protected LoaderResult<SearchResults> load(boolean refresh) {
        LoaderResult<SearchResults> result = new LoaderResult<SearchResults>();

        try {
            // The network monitor given at construction is handed on with each request.
            result.value = networkManager.getSearchResults(refresh, query, resultFilter, networkMonitor);
        } catch (AccessManager.AccessException | IOException ex) {
            result.errorCode = 1;
        } catch (NetworkException e) {
            // Network failures pass their own code through instead.
            result.errorCode = e.code;
        }

        return result;
    }
}
