/*
 * Shared base for fragments that show a user's playlists as a paged list. Subclasses supply the
 * loader id and a loader for a given page; this class pages through results, fills one adapter
 * section per page, and shows a problem view when there is nothing to show. onResume outside edit
 * mode, and a CreatedPlaylistEvent from the application bus, both reset to page 1 and reload.
 * onShouldLoadMore fetches the next page while no load is running and the end has not been
 * reached. page, loading and reachedEnd are shared with the loader callback, which advances them
 * only for non-cached results.
 */
package com.lanvano.beatport.playlist;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexClickHandler;
import com.lanvano.beatport.adapters.complexlist.ComplexListAdapter;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationBuilderHelper;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationItem;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.api.ApiAsyncLoaderCallback;
import com.lanvano.beatport.api.NetworkMonitor;
import com.lanvano.beatport.base.BaseListFragment;
import com.lanvano.beatport.landingpage.LandingPageManager;
import com.lanvano.beatport.landingpage.TopLevelFragment;
import com.lanvano.beatport.loaders.LoaderResult;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.models.collections.metadata.PagedMetadata;
import com.lanvano.beatport.utils.ActivityUtils;
import com.lanvano.beatport.utils.ConnectionUtils;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.widgets.ProblemView;
import com.squareup.otto.Subscribe;

/**
 * Base fragment for playlist lists.
 */
public abstract class BasePlaylistListFragment extends BaseListFragment
        implements ComplexClickHandler,
        ComplexListAdapter.LoadMoreCallback,
        TopLevelFragment {
    public static final String TAG = BasePlaylistListFragment.class.getSimpleName();
    /**
     * 1-based page to request next; its adapter section index is page - 1.
     */
    private int page = 1;
    private boolean loading = false;
    /**
     * Set once a non-cached page arrives with an empty or missing next link, and cleared only by
     * the resets in onResume and the event listener.
     */
    private boolean reachedEnd = false;

    /**
     * While true, onResume skips the reset and reload, so the list is not rebuilt during editing.
     */
    protected boolean mEditMode = false;

    protected PlaylistLoaderCallback mPlaylistLoaderCallback = new PlaylistLoaderCallback();

    // load content after creating playlists
    private PlaylistEventListener eventListener = new PlaylistEventListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_playlist_tab, container, false);
        // The top padding grows by the content height under the status bar so the list begins
        // below it.
        fragmentView.setPadding(fragmentView.getPaddingLeft(),
                fragmentView.getPaddingTop() + ActivityUtils.getContentHeightUnderStatusBar(getContext()),
                fragmentView.getPaddingRight(),
                fragmentView.getPaddingBottom());
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }


    @Override
    public void onResume() {
        super.onResume();
        getBeatportApplication().getBus().register(eventListener);
        if (!mEditMode) {
            // not editing, reset page and load everything
            page = 1;
            reachedEnd = false;
            loadContent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getBeatportApplication().getBus().unregister(eventListener);
    }

    @Override
    public boolean onBackPressed() {
        // When the player is closed, the back press is consumed by switching the landing page to
        // PROFILE; otherwise the base class decides.
        if (!getBaseActivity().isPlayerOpen()) {
            getBeatportApplication().getLandingPageManager().setCurrentLocation(LandingPageManager.NavigationLocation.PROFILE);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * @return the page being loaded
     */
    public int getPage() {
        return page;
    }

    /**
     * @param page set the page to load
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Creates and loads the content in the loader
     */
    protected void loadContent() {
        this.loading = true;
        Bundle bundle = new Bundle(1);
        // The page is passed in the bundle, so the loader is built for the page at call time even
        // if the field changes before createLoader runs.
        bundle.putInt(PlaylistLoaderCallback.PAGE_KEY, page);
        getLoaderManager().restartLoader(getLoaderId(), bundle, mPlaylistLoaderCallback);
    }

    /**
     * Populates the playlists to the adapter
     * @param listReferenceCollection the collection holding the playlists to be added
     * @param id the index of the section to replace in the adapter
     */
    protected void populatePlaylist(ListReferenceCollection listReferenceCollection, int id) {
        // Each page becomes its own section, and long clicks on its rows are routed to this
        // fragment.
        ComplexPresentationSection playlistSection = ComplexPresentationBuilderHelper
                .createSectionFromCollection(listReferenceCollection, null, false, false)
                .customLongClickHandler(this)
                .create(getContext());
        // The adapter is created lazily, when the first page arrives.
        if (getListAdapter() == null) {
            setListAdapter(new ComplexListAdapter(getActivity(), null, this));
        }
        ComplexListAdapter complexListAdapter = (ComplexListAdapter) getListAdapter();
        // Replacing by index lets a fresh result overwrite the cached rows of the same page
        // instead of duplicating them.
        complexListAdapter.replaceSection(id, playlistSection);
        hideConnectionFailView();
        updateEmptyState(complexListAdapter);
    }

    /**
     * Will show an empty view if the list is empty
     */
    private void updateEmptyState(ComplexListAdapter complexListAdapter) {
        // The no-results view is shown only when the adapter holds no real content after the
        // replacement.
        if (!complexListAdapter.hasRealContent()) {
            showProblemView(ProblemView.Issue.NoResultsError);
        }
    }

    protected void showProblemView(ProblemView.Issue issue) {
        if (getView() != null && getView().findViewById(R.id.problem_view) != null) {
            // A problem view appears only while the list is empty, so a failed later page leaves
            // the rows already shown on screen.
            if (getListAdapter() == null
                    || !((ComplexListAdapter) getListAdapter()).hasRealContent()) {
                Log.d(TAG, "show Problem View - issue:" + issue.toString());
                ProblemView problemView = (ProblemView) getView().findViewById(R.id.problem_view);
                problemView.setIssue(issue);
                problemView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hideConnectionFailView() {
        if (getView() != null && getView().findViewById(R.id.problem_view) != null) {
            ProblemView problemView = (ProblemView) getView().findViewById(R.id.problem_view);
            problemView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleOnClick(Activity activity, View view, ComplexPresentationItem clickedItem, ComplexPresentationSection section) {
        // Declines every click on a playlist item.
        return false;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public void onShouldLoadMore() {
        // Example: after page 2 loads fresh with a next link, page is 3 and loading is false, so
        // page 3 is requested; once reachedEnd is set, nothing more loads.
        if (!loading && !reachedEnd) {
            loadContent();
        }
    }

    /**
     * @return the id of the loader used for the playlists
     */
    abstract int getLoaderId();

    /**
     * @param page the page to be loaded
     * @return the loader for loading the content
     */
    abstract Loader<LoaderResult<ListReferenceCollection>> createPlaylistLoader(int page);

    /**
     * Loader callback for playlist pages
     */
    class PlaylistLoaderCallback extends ApiAsyncLoaderCallback {
        public static final String PAGE_KEY = "Page";

        @Override
        protected void handleSuccess(Object result, boolean isFromCache) {
            populateFromResult((ListReferenceCollection) result, isFromCache);
        }

        protected void populateFromResult(ListReferenceCollection listReferenceCollection, boolean isFromCache) {
            PagedMetadata pagedMetadata = (PagedMetadata) listReferenceCollection.getMetadata();
            Log.d(TAG, "Success" + listReferenceCollection.getMetadata().url +
                    " page:" + page + " fromCache:" + isFromCache);
            // Fills section page - 1, so a result for page 2 lands in section 1.
            populatePlaylist(listReferenceCollection, page - 1);
            if (!isFromCache) {
                // A next link that is null or empty marks this page as the last one.
                if (!StringUtils.isValidNotEmptyString(pagedMetadata.next)) {
                    reachedEnd = true;
                }
                //Only update the page number when it's coming from the server
                page++;
                loading = false;
            }
        }

        @Override
        protected void handleFail(int errorType) {
            // Clearing loading lets a later onShouldLoadMore retry the same page, since page was
            // not advanced.
            loading = false;
            // Current connectivity decides between the connection message and the generic error
            // message.
            if (!ConnectionUtils.isConnected(getActivity()).isConnected) {
                showProblemView(ProblemView.Issue.ConnectionError);
            } else {
                showProblemView(ProblemView.Issue.GenericError);
            }
        }

        @Override
        protected Loader<LoaderResult<ListReferenceCollection>> createLoader(int id, Bundle args) {
            // Uses the page stored by loadContent rather than the live field.
            return createPlaylistLoader(args.getInt(PAGE_KEY));
        }

        @Override
        protected NetworkMonitor networkMonitor() {
            return getNetworkMonitor();
        }
    }

    /**
     * Reloads the playlists when a playlist is created
     */
    class PlaylistEventListener {
        @Subscribe
        public void onCreatedPlaylistEvent(CreatedPlaylistEvent createdPlaylistEvent) {
            // playlist created, reset page and load everything
            page = 1;
            reachedEnd = false;
            loadContent();
        }
    }
}
