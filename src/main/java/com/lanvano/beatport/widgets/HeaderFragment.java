/*
 * Abstract list fragment whose list carries a subclass-supplied header wrapped in tab_header, a
 * footer holding a hidden ProblemView, and a blank footer the height of the mini player.
 * onActivityCreated builds the header and footers and then installs the adapter: it reuses the one
 * saved in onDestroyView when the view is recreated, and otherwise creates an empty
 * ComplexListAdapter. One OnScrollDelegator feeds list scrolling to the action-bar fade, the
 * optional parallax view and SwipeLayout. updateList and replaceListSection change the adapter's
 * sections and show the no-results ProblemView when no real content remains. Showing a problem
 * detaches the adapter from the ListView, and hiding it reattaches the adapter.
 */
package com.lanvano.beatport.widgets;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexListAdapter;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.base.BaseListFragment;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.utils.ActivityUtils;
import com.lanvano.beatport.utils.ConnectionUtils;
import com.lanvano.beatport.utils.OnScrollDelegator;
import com.lanvano.beatport.utils.UiUtils;

import java.util.List;

public abstract class HeaderFragment extends BaseListFragment implements ComplexListAdapter.LoadMoreCallback {

    private static final String TAG = HeaderFragment.class.getSimpleName();
    public static final String IMAGEVIEW_HERO_TAG = "header_image_view";

    private OnScrollDelegator scrollDelegator;
    private RatioFrameLayout backgroundView;

    private View header;

    /**
     * Holds the adapter between onDestroyView and the next onActivityCreated, because the fragment
     * can outlive its view; it is null on first creation.
     */
    private ListAdapter savedListAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_header, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header and footers go in before any adapter is set, because addFooterViews only adds
        // them while the list has no adapter.
        setupHeader(savedInstanceState);
        addFooterViews();

        if(savedListAdapter!=null){
            setListAdapter(savedListAdapter);
        }else {
            setupList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Keep the adapter so it can be restored when the view is recreated
        savedListAdapter = getListAdapter();
        // The saved adapter is then detached from the destroyed list.
        setListAdapter(null);
    }

    protected abstract @LayoutRes int getHeaderLayout();

    protected abstract boolean useFadingActionBar();

    protected void setupHeader(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View tabHeader;

        //add blank header view
        tabHeader = inflater.inflate(R.layout.tab_header, getListView(), false);
        ViewGroup rootLayout = (ViewGroup) tabHeader.findViewById(R.id.header_layout);
        header = inflater.inflate(getHeaderLayout(), rootLayout, false);
        rootLayout.addView(header);
        getListView().addHeaderView(tabHeader);

        scrollDelegator = new OnScrollDelegator();

        // May be null when the fragment layout has no action_bar_fixed_background view.
        backgroundView = getActionBarFixedBackgroundView();

        if (useFadingActionBar()) {
            @ColorInt int color = getContext().getResources().getColor(R.color.beatport_primary_green);
            UiUtils.fadeActionBarDrawable(backgroundView,getBaseActivity().getToolbar(), color, scrollDelegator);

            // Deep-linked screens keep the background's current ratio instead of the default
            // profile aspect ratio.
            if (!isDeepLinked()) {
                setWidthToHeightRatio(getHeightRatio());

            }

            backgroundView.setBackgroundColor(color);
        } else {
            // Without the fading bar, the whole view is padded down below the toolbar instead.
            applyStatusBarPadding();
        }

        // An id of -1 means the subclass has no parallax anchor.
        if (getParallaxAnchorId() != -1) {
            View parallaxAnchor = tabHeader.findViewById(getParallaxAnchorId());
            UiUtils.setupParallaxView(parallaxAnchor, scrollDelegator);
        }

        scrollDelegator.addDelegateListener(SwipeLayout.makeScrollListener());
        // Only the delegator is the list's scroll listener; every other listener receives scroll
        // events through it.
        getListView().setOnScrollListener(scrollDelegator);
    }

    protected void setWidthToHeightRatio(float ratio) {
        if (backgroundView != null)
            backgroundView.setWidthToHeightRatio(ratio);
    }

    protected abstract  boolean  isDeepLinked();

    // To set change the actionbar color
    public void setActionbarColor(@ColorInt int color) {
        // When the bar fades, the fade is set up again with the new color on the fixed background;
        // otherwise the toolbar is simply recolored.
        if (useFadingActionBar() && backgroundView != null) {
            UiUtils.fadeActionBarDrawable(backgroundView,getBaseActivity().getToolbar(), color, scrollDelegator);
            backgroundView.setBackgroundColor(color);
        } else {
            getBaseActivity().getToolbar().setBackgroundColor(color);
        }
    }

    private void applyStatusBarPadding() {
        // Top padding in pixels is the action bar height plus the content height under the status
        // bar, e.g. 168 + 63 = 231.
        int offset = ActivityUtils.getActionBarHeight(getActivity()) + ActivityUtils.getContentHeightUnderStatusBar(getActivity());
        View view = getView();
        view.setPadding(view.getPaddingLeft(), offset, view.getPaddingRight(), view.getPaddingBottom());
    }

    @Nullable
    public RatioFrameLayout getActionBarFixedBackgroundView() {
        return (RatioFrameLayout) getView().findViewById(R.id.action_bar_fixed_background);
    }

    protected abstract @IdRes int getParallaxAnchorId();

    /**
     * Empty by default, so loading more does nothing unless a subclass overrides it.
     */
    @Override
    public void onShouldLoadMore() {
    }

    protected void setupList() {
        // Starts with no data (null second argument) and this fragment as the load-more callback;
        // updateList fills it later.
        setListAdapter(new ComplexListAdapter(getActivity(), null, this));
        getListView().setVisibility(View.VISIBLE);
    }

    public void updateList(List<ComplexPresentationSection> sections) {
        ListView listView = getListView();
        ComplexListAdapter adapter = getComplexListAdapter(getListAdapter());
        adapter.fill(sections);

        listView.setVisibility(View.VISIBLE);
        listView.setMotionEventSplittingEnabled(false);

        // Hiding first and then rechecking means the no-results view stays visible only when the
        // filled adapter has no real content.
        hideProblemView();
        updateProblemViewState(adapter);
    }

    private void updateProblemViewState(ComplexListAdapter adapter) {
        if (!adapter.hasRealContent()) {
            showProblemView(ProblemView.Issue.NoResultsError);
        }
    }

    /**
     * Returns false when there is no adapter or when the adapter reports that the section could
     * not be replaced.
     */
    protected boolean replaceListSection(int sectionIndex, ComplexPresentationSection newSection) {
        boolean success = false;

        ListAdapter listAdapter = getListAdapter();
        if (listAdapter != null) {
            ComplexListAdapter adapter = getComplexListAdapter(listAdapter);
            hideProblemView();

            success = adapter.replaceSection(sectionIndex, newSection);

            updateProblemViewState(adapter);
        }

        return success;
    }

    protected void hideListSection(int listIndex) {
        replaceListSection(listIndex, new ComplexPresentationSection.Builder().create(getActivity()));
    }

    public ComplexListAdapter getComplexListAdapter() {
        return getComplexListAdapter(getListAdapter());
    }

    protected ComplexListAdapter getComplexListAdapter(ListAdapter listadapter) {
        ComplexListAdapter adapter;

        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers exist, so
        // both forms are unwrapped here; a null adapter yields null, and any other adapter type
        // throws ClassCastException.
        if (listadapter instanceof HeaderViewListAdapter)
            adapter = (ComplexListAdapter) ((HeaderViewListAdapter) listadapter).getWrappedAdapter();
        else
            adapter = (ComplexListAdapter) listadapter;

        return adapter;
    }

    public void showProblemViewIfNoContent() {
        if (!getComplexListAdapter().hasRealContent()) {
            // With no real content, an offline device gets the connection error and an online one
            // gets the generic error.
            if (!ConnectionUtils.isConnected(getActivity()).isConnected) {
                showProblemView(ProblemView.Issue.ConnectionError);
            } else {
                showProblemView(ProblemView.Issue.GenericError);
            }
        }
    }

    public void showProblemView(ProblemView.Issue issue) {
        // No-op once the view is destroyed, or when the footer holding the problem view has not
        // been added.
        if (getView() == null || getView().findViewById(R.id.problem_view) == null)
            return;
        Log.d(TAG, "show Connection Failed Screen");
        ProblemView problemView = (ProblemView) getView().findViewById(R.id.problem_view);
        problemView.setIssue(issue);
        problemView.setVisibility(View.VISIBLE);
        // This detaches the adapter from the ListView only; the fragment's getListAdapter still
        // returns it, and hideProblemView relies on that to reattach it.
        getListView().setAdapter(null);
    }

     public void hideProblemView() {
        if (getView() == null || getView().findViewById(R.id.problem_view) == null)
            return;
        Log.d(TAG, "hide Connection Failed Screen");
        ProblemView problemView = (ProblemView) getView().findViewById(R.id.problem_view);
        problemView.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
        ListAdapter adapter = getListView().getAdapter();

        // With headers and footers present, ListView wraps even a null adapter, so the wrapped
        // adapter shows whether the list was detached.
        if (getListView().getAdapter() instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter();
        }

        // If the adapter is null, restore it
        if (adapter == null) {
            getListView().setAdapter(getListAdapter());
        }
    }

    private void addFooterViews() {
        ListView listView = getListView();

        // Footer views are only added while the list has no adapter
        if (listView.getAdapter() == null) {
            // The problem view gets the id problem_view so that showProblemView and
            // hideProblemView can find it through getView().
            FrameLayout layout = new FrameLayout(getBaseActivity());
            ProblemView problemView = new ProblemView(getBaseActivity());
            problemView.setId(R.id.problem_view);
            problemView.setVisibility(View.GONE);
            layout.addView(problemView);
            layout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            listView.addFooterView(layout);

            // Blank space the height of the mini player at the end of the list.
            View paddingView = new View(getActivity());
            paddingView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.mini_player_height)));
            listView.addFooterView(paddingView);
        }
    }

    public View getHeader() {
        return header;
    }

    public OnScrollDelegator getDelegator() {
        return scrollDelegator;
    }

    public void setDelegator(OnScrollDelegator delegator){
        // Listeners that setupHeader added to the previous delegator are not copied to the new
        // one.
        this.scrollDelegator = delegator;
        getListView().setOnScrollListener(scrollDelegator);
    }

    protected float getHeightRatio(){
        TypedValue typedValue = new TypedValue();
        // Reads a float stored as a dimension resource; the true argument resolves references to
        // other resources.
        getResources().getValue(R.dimen.default_profile_aspect_ratio, typedValue, true);
        return typedValue.getFloat();
    }
}
