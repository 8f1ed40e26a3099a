package com.lanvano.beatport.search;

import android.app.SearchManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.actionproviders.SearchActionProvider;
import com.lanvano.beatport.adapters.complexlist.ComplexListAdapter;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationBuilderHelper;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationItem;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.api.ApiAsyncLoaderCallback;
import com.lanvano.beatport.api.BeatportApi;
import com.lanvano.beatport.api.NetworkMonitor;
import com.lanvano.beatport.base.BaseListFragment;
import com.lanvano.beatport.loaders.LoaderResult;
import com.lanvano.beatport.loaders.SearchLoader;
import com.lanvano.beatport.models.SearchResults;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.utils.ConnectionUtils;
import com.lanvano.beatport.widgets.ProblemView;

/**
 * Search screen: the search field sits in the action bar (SearchActionProvider); while typing the
 * recent search terms are listed, and a submitted query (or one passed to the activity as the
 * SearchManager.QUERY extra) shows one section per result type, each with a "see all" that opens
 * the full result list.
 */
public class SearchFragment extends BaseListFragment {

    /**
     * Bundle key that carries the query into the search loader's args.
     */
    private static final String QUERY_KEY = "SEARCH_QUERY";

    /**
     * Told when a recent term or a result is picked; the action provider fills its field with the
     * term and stores the query as a recent search.
     */
    public interface OnSearchSelectedListener {
        void onRecentSearchSelected(String recentTerm);

        void onSearchResultSelected();
    }

    private SearchActionProvider searchActionProvider;
    /**
     * The same object as searchActionProvider while the options menu exists, and null otherwise.
     * In that case a picked recent term is searched directly.
     */
    private OnSearchSelectedListener onSearchSelectedListener;

    private ListView mRecentSearchListView;
    private ProblemView mProblemView;
    private RecentSearchCursorAdapter recentSearchAdapter;
    private ComplexListAdapter resultsAdapter;

    /**
     * Null until the first search. It decides whether recent terms or results are shown.
     */
    private String currentQuery;

    /**
     * Gets the provider's field events. It is a member rather than an interface of this class,
     * because the provider already implements this class's OnSearchSelectedListener and Java does
     * not allow the two classes to name each other's nested types as supertypes.
     */
    private SearchActionProvider.SearchActionListener searchActionListener = new SearchActionProvider.SearchActionListener() {
        @Override
        public void onSearchExpanded() {
            // Once a query has run, expanding the field keeps its results on screen.
            if (currentQuery == null) {
                showRecentSearched();
            }
        }

        /**
         * The provider never collapses its field, so there is nothing to undo here.
         */
        @Override
        public void onSearchClosed() {
        }

        @Override
        public void performSearch(String query) {
            SearchFragment.this.performSearch(query);
        }

        @Override
        public void showRecentSearched() {
            SearchFragment.this.showRecentSearched();
        }

        /**
         * A search runs only when the query is submitted; typing just shows the recent terms.
         */
        @Override
        public void searchTextChanged(String textSoFar) {
        }
    };

    private SearchResultsCallback searchCallback = new SearchResultsCallback();
    private RecentSearchesCallback recentSearchesCallback = new RecentSearchesCallback();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the search field is never added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRecentSearchListView = ButterKnife.findById(getView(), R.id.recent_search_list);
        mProblemView = ButterKnife.findById(getView(), R.id.problem_view);

        recentSearchAdapter = new RecentSearchCursorAdapter(getActivity()) {
            @Override
            protected void onRecentSearchTermSelected(String searchTerm) {
                // The provider puts the term in its field and submits it, which comes back here as
                // performSearch.
                if (onSearchSelectedListener != null) {
                    onSearchSelectedListener.onRecentSearchSelected(searchTerm);
                } else {
                    performSearch(searchTerm);
                }
            }
        };
        mRecentSearchListView.setAdapter(recentSearchAdapter);

        // Empty until the first search fills it.
        resultsAdapter = new ComplexListAdapter(getActivity(), null) {
            @Override
            protected void handleClick(ComplexPresentationItem item, ComplexPresentationSection parentSection, View anchoredToView) {
                // Section headers and "see all" rows only open the full list; a tap on a result
                // itself keeps the query as a recent search.
                if (item.type != ComplexPresentationItem.Type.header && item.type != ComplexPresentationItem.Type.seeAll) {
                    AnalyticsManager.getInstance().trackSearchResultSelected(item.type.name());
                    if (onSearchSelectedListener != null) {
                        onSearchSelectedListener.onSearchResultSelected();
                    }
                }
                // The super call runs for every item type, so header and see all rows still open
                // their full lists.
                super.handleClick(item, parentSection, anchoredToView);
            }
        };
        setListAdapter(resultsAdapter);

        // Recent terms use loader id 5 and results use 4. The two ids must stay different within
        // this fragment's LoaderManager.
        getLoaderManager().initLoader(5, null, recentSearchesCallback);

        // A search submitted elsewhere (the landing page's search field) arrives as the query
        // extra and runs at once.
        String startQuery = getActivity().getIntent().getStringExtra(SearchManager.QUERY);
        // When this instance has already run a search and only its view is being recreated, the
        // intent's query is not run again and the last results are shown.
        if (currentQuery == null && startQuery != null) {
            performSearch(startQuery);
        } else if (currentQuery == null) {
            showRecentSearched();
        } else {
            showResults();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.SearchController_Title);
        MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        searchActionProvider = new SearchActionProvider(getSupportActionBar().getThemedContext());
        MenuItemCompat.setActionProvider(searchItem, searchActionProvider);
        searchActionProvider.addSearchActionListener(searchActionListener);
        // The provider is also the selection listener, so picked terms and results go through its
        // field.
        onSearchSelectedListener = searchActionProvider;
        // Opens the field with the keyboard as soon as its view exists.
        searchActionProvider.expandSearchViewAfterLoad();
    }

    @Override
    public void onDestroyOptionsMenu() {
        // Detaching the listener stops the old provider from calling into this fragment once the
        // menu is gone.
        if (searchActionProvider != null) {
            searchActionProvider.removeSearchActionListener(searchActionListener);
            searchActionProvider = null;
        }
        onSearchSelectedListener = null;
        super.onDestroyOptionsMenu();
    }

    private void performSearch(String query) {
        // Old results are cleared first so they never show under the new query. restartLoader
        // drops any load still running for the previous query.
        currentQuery = query;
        Bundle args = new Bundle(1);
        args.putString(QUERY_KEY, query);
        resultsAdapter.clearContent();
        showResults();
        getLoaderManager().restartLoader(4, args, searchCallback);
    }

    /**
     * Can be called when the fragment has no view, and then it does nothing. The same guard
     * applies to showResults and showProblemView.
     */
    private void showRecentSearched() {
        if (getView() == null) {
            return;
        }
        mRecentSearchListView.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
        mProblemView.setVisibility(View.GONE);
    }

    private void showResults() {
        if (getView() == null) {
            return;
        }
        mRecentSearchListView.setVisibility(View.GONE);
        mProblemView.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
    }

    private void showProblemView(ProblemView.Issue issue) {
        if (getView() == null) {
            return;
        }
        mRecentSearchListView.setVisibility(View.GONE);
        getListView().setVisibility(View.GONE);
        mProblemView.setIssue(issue);
        mProblemView.setVisibility(View.VISIBLE);
    }

    class SearchResultsCallback extends ApiAsyncLoaderCallback<SearchResults> {

        @Override
        protected void handleSuccess(SearchResults searchResults, boolean fromCache) {
            // An empty result clears the list and shows the no-results message instead.
            if (searchResults.hasResults()) {
                resultsAdapter.fill(ComplexPresentationBuilderHelper.createListFromSearchResults(getActivity(), searchResults));
                // If the user went back to the recent terms while loading, the results are filled
                // in but not brought to the front.
                if (mRecentSearchListView.getVisibility() != View.VISIBLE) {
                    showResults();
                }
            } else {
                resultsAdapter.clearContent();
                showProblemView(ProblemView.Issue.NoResultsError);
            }
        }

        @Override
        protected void handleFail(int errorCode) {
            resultsAdapter.clearContent();
            // The message is chosen by checking the connection now, not from errorCode.
            if (!ConnectionUtils.isConnected(getActivity()).isConnected) {
                showProblemView(ProblemView.Issue.ConnectionError);
            } else {
                showProblemView(ProblemView.Issue.GenericError);
            }
        }

        @Override
        protected Loader<LoaderResult<SearchResults>> createLoader(int id, Bundle args) {
            // ALL asks for every result type, so each type can get its section.
            return new SearchLoader(args.getString(QUERY_KEY), BeatportApi.SearchResultFilter.ALL, getBeatportApplication(), getNetworkMonitor());
        }

        @Override
        protected NetworkMonitor networkMonitor() {
            return getNetworkMonitor();
        }
    }

    /**
     * Keeps the recent terms list on the recent searches table, newest first; the provider
     * notifies the table's uri when a term is added.
     */
    class RecentSearchesCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getActivity(), BeatportDatabaseProvider.Uris.RECENT_SEARCHES, null, null, null, "_id DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // swapCursor does not close the old cursor; the loader owns and closes it.
            recentSearchAdapter.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Lets go of the cursor before the loader closes it.
            recentSearchAdapter.swapCursor(null);
        }
    }
}
