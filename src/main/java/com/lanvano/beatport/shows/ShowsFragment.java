/*
 * Shows a list of events near a location beneath a header that holds a promo carousel.
 * onActivityCreated binds the views, makes the search view's action button open
 * LocationPickerDialogFragment, creates both loader callbacks and calls reload. Every search goes
 * through checkPermissionsAndSearch: a typed term searches at once, while a location-based search
 * first needs coarse and fine location permission and waits in pendingParams until
 * onRequestPermissionsResult. search stores its params in the static currentParams and restarts
 * the shows loader, whose callback fills the list or shows a problem view.
 */
package com.lanvano.beatport.shows;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationBuilderHelper;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.api.ApiAsyncLoaderCallback;
import com.lanvano.beatport.api.NetworkMonitor;
import com.lanvano.beatport.featured.PromoPagerAdapter;
import com.lanvano.beatport.landingpage.TopLevelFragment;
import com.lanvano.beatport.loaders.LocationLoaderParams;
import com.lanvano.beatport.loaders.ShowLandingPageLoader;
import com.lanvano.beatport.loaders.ShowsByLocationLoader;
import com.lanvano.beatport.models.LandingPageModel;
import com.lanvano.beatport.models.collections.EventCollection;
import com.lanvano.beatport.utils.ConnectionUtils;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.utils.ToastUtils;
import com.lanvano.beatport.utils.ViewPagerTransformers;
import com.lanvano.beatport.widgets.ActionBarTitleView;
import com.lanvano.beatport.widgets.BeatportViewPager;
import com.lanvano.beatport.widgets.EventSearchView;
import com.lanvano.beatport.widgets.HeaderFragment;
import com.lanvano.beatport.widgets.ProblemView;

import java.util.ArrayList;
import java.util.List;

public class ShowsFragment extends HeaderFragment implements TopLevelFragment {

    // region (Members)
    private static final String TAG = ShowsFragment.class.getSimpleName();

    /**
     * The Bundle key under which search hands params to the shows loader; createLoader reads them
     * back with the same key.
     */
    private static final String LOCATION_PARAMS_KEY = "LOCATION_BUNDLE_LOCATION_PARAMS";
    /**
     * This is static, so it is shared by every instance and outlives any one fragment. It starts
     * with no term and no location, which sends the first reload down the permission path.
     */
    private static LocationLoaderParams currentParams = new LocationLoaderParams(null, null, null);
    /**
     * Holds the params while a permission request is outstanding, so onRequestPermissionsResult
     * can run that search once permission is granted.
     */
    private static LocationLoaderParams pendingParams = null;

    /**
     * Both callbacks are created in onActivityCreated before reload runs, because reload passes
     * them to restartLoader.
     */
    private ShowsByLocationCallback searchCallback;
    private LandingPageCallback landingCallback;

    /**
     * Holds the most recent pager added by showPromoCarousel.
     */
    private BeatportViewPager promoCarousel;

    /**
     * This field is package-visible so the view binder class in this package can assign and clear
     * it.
     */
    @Bind(R.id.event_search) EventSearchView mEventSearchView;
    //endregion

    // region (Lifecycle)

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return getActivity().getLayoutInflater().inflate(R.layout.list_and_loadingbar, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding uses getView(), so it must come after onCreateView; mEventSearchView is null
        // until this point.
        ButterKnife.bind(this, getView());

        getHeader().setBackgroundColor(getResources().getColor(R.color.promo_gray_color));

        mEventSearchView.getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationPickerDialogFragment locationPicker = LocationPickerDialogFragment.newInstance();
                // Results from the dialog pass through the same permission check as reload, so
                // choosing the current location with no term also asks for permissions.
                locationPicker.setOnSavePressedListener(new LocationPickerDialogFragment.OnSavePressedListener() {
                    @Override
                    public void onSavePressed(LocationLoaderParams params) {
                        checkPermissionsAndSearch(params);
                    }
                });
                locationPicker.show(getFragmentManager(), locationPicker.getClass().getSimpleName());
            }
        });

        // The callbacks must exist before reload, which hands them to the LoaderManager.
        landingCallback = new LandingPageCallback();
        searchCallback = new ShowsByLocationCallback();

        reload();
    }
    //endregion

    // region (Configuration)
    @Override
    protected int getHeaderLayout() {
        return R.layout.show_page_header;
    }

    @Override
    protected int getParallaxAnchorId() {
        return -1;
    }

    @Override
    protected boolean useFadingActionBar() {
        return false;
    }

    @Override
    protected boolean isDeepLinked() {
        return false;
    }

    @Override
    public void setupActionBar(ActionBarTitleView actionBarTitleView) {
        actionBarTitleView.setFirstTitle(actionBarTitleView.getResources().getString(R.string.shows_header_text));
        actionBarTitleView.setTitleEnabled(true);
        actionBarTitleView.showFirst();
    }

    @Override
    public boolean isTransparent() {
        return false;
    }
    //endregion

    // region (Implementation)
    private void reload() {
        // Starts the landing page loader (id 2) and reruns the last shows search (loader id 3 in
        // search).
        getLoaderManager().restartLoader(2, null, landingCallback);
        // Reusing the static currentParams means a recreated fragment repeats the previous search
        // rather than starting empty.
        checkPermissionsAndSearch(currentParams);
    }

    /**
     * The request code that onRequestPermissionsResult matches to recognise this fragment's
     * location permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 124;
    // make a search happen using the given params
    private void search(LocationLoaderParams params) {
        // The params are stored before the loader starts, so a later reload reruns this search.
        currentParams = params;
        // A null term gives the default nearby wording; showResults later replaces this title with
        // the location name from the result.
        String title = getNearbyTitle(params.getSearchTerm());
        mEventSearchView.setTitle(title);

        // restart the shows loader with the new params
        Bundle args = new Bundle(1);
        args.putParcelable(LOCATION_PARAMS_KEY, params);
        // Restarting loader id 3 replaces any load still running, so only the latest search
        // delivers results to searchCallback.
        getLoaderManager().restartLoader(3, args, searchCallback);

        // clear any problem view left from a previous search
        hideProblemView();
    }

    // search right away for a search term, otherwise make sure location permissions are granted first
    private void checkPermissionsAndSearch(LocationLoaderParams params) {
        String searchTerm = params.getSearchTerm();
        // A typed term needs no device location, so it skips the permission check.
        if (StringUtils.isValidNotEmptyString(searchTerm)) {
            search(params);
            return;
        }
        int coarseResult = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineResult = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        // Both the coarse and the fine permission must already be granted; if either is missing,
        // both are requested.
        if (coarseResult == PackageManager.PERMISSION_GRANTED && fineResult == PackageManager.PERMISSION_GRANTED) {
            search(params);
        } else {
            pendingParams = params;
            String[] permissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            // Requesting through the fragment routes the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first grant result is checked, which is the coarse permission given the
                // order of the request array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    search(pendingParams);
                } else {
                    String deniedString = getActivity().getString(R.string.LocationPermissionDenied);
                    ToastUtils.makeNegativeToast(deniedString, getActivity());
                    // After a denial the list is left as it was and a generic problem view is
                    // shown.
                    showProblemView(ProblemView.Issue.GenericError);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onLandingPageUpdated(LandingPageModel landingPageModel) {
        // The carousel is built only when the first section of the landing page is an
        // EventCollection; otherwise the header stays unchanged.
        if (landingPageModel.getSection(0) instanceof EventCollection) {
            EventCollection eventCollection = (EventCollection) landingPageModel.getSection(0);
            showPromoCarousel(eventCollection);
        }
    }

    private void showPromoCarousel(EventCollection events) {
        // set up top carousel
        FrameLayout frameLayout = (FrameLayout) getHeader().findViewById(R.id.landing_page_header_layout_anchor);
        // Any earlier carousel is removed by id, so the frame holds at most one view with
        // promo_carousel as its id.
        View oldCarousel = frameLayout.findViewById(R.id.promo_carousel);
        if (oldCarousel != null) {
            frameLayout.removeView(oldCarousel);
        }
        BeatportViewPager viewPager = new BeatportViewPager(getActivity());
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // With null or empty events the pager is still added, just without an adapter.
        if (events != null && !events.isEmpty()) {
            viewPager.setAdapter(new PromoPagerAdapter(getActivity(), events));
        }
        viewPager.setId(R.id.promo_carousel);
        // Index 0 places the pager first among the frame's children, so it is drawn beneath the
        // others.
        frameLayout.addView(viewPager, 0);
        ViewPagerTransformers.setupPagerTransformation(getActivity(), viewPager, false);
        promoCarousel = viewPager;
    }

    private void showResults(@NonNull ShowsByLocationLoader.Result showsResult) {
        String title = getNearbyTitle(showsResult.locationName);
        mEventSearchView.setTitle(title);

        ComplexPresentationSection section
                = ComplexPresentationBuilderHelper.createBigEventSection(showsResult.collection);
        List<ComplexPresentationSection> sections = new ArrayList<>();
        sections.add(section);

        updateList(sections);
    }

    private void clearList() {
        List<ComplexPresentationSection> sections = new ArrayList<>();
        updateList(sections);
    }

    /**
     * The null check picks the text passed into the title format. For example, null yields the
     * default nearby text, while "Berlin" is passed to the format string as its argument.
     */
    private String getNearbyTitle(String searchTerm) {
        String locationString = getString(R.string.Shows_Landing_Nearby_Default);
        if (searchTerm != null) {
            locationString = searchTerm;
        }
        return String.format(getString(R.string.Shows_Landing_Nearby_Title), locationString);
    }
    // endregion


    // region (Callbacks)
    class ShowsByLocationCallback extends ApiAsyncLoaderCallback<ShowsByLocationLoader.Result> {

        /**
         * The search view is made visible on both the success and the failure path, so it shows
         * once the first shows load finishes.
         */
        protected void deliverResult(ShowsByLocationLoader.Result result, boolean wasCachedResult) {
            mEventSearchView.setVisibility(View.VISIBLE);
            showResults(result);
        }

        @Override
        protected void handleSuccess(ShowsByLocationLoader.Result result, boolean isCachedResult) {
            deliverResult(result, isCachedResult);
        }

        @Override
        protected void handleFail(int errorCode) {
            mEventSearchView.setVisibility(View.VISIBLE);
            clearList();
            // The loader's own error codes are checked first, then connectivity, and only then
            // does the generic error apply.
            if (errorCode == ShowsByLocationLoader.CANT_DETERMINE_LOCATION_ERROR) {
                showProblemView(ProblemView.Issue.UnknownLocationError);
            } else if (errorCode == ShowsByLocationLoader.SERVER_REFUSED_TO_PROVIDE_RESULTS) {
                showProblemView(ProblemView.Issue.NoResultsError);
            } else if (!ConnectionUtils.isConnected(getActivity()).isConnected) {
                showProblemView(ProblemView.Issue.ConnectionError);
            } else {
                showProblemView(ProblemView.Issue.GenericError);
            }
        }

        @Override
        protected Loader createLoader(int id, Bundle args) {
            // Without args the loader gets empty params, the same shape as the initial
            // currentParams.
            LocationLoaderParams params = new LocationLoaderParams(null, null, null);
            if (args != null) {
                params = args.getParcelable(LOCATION_PARAMS_KEY);
            }
            return new ShowsByLocationLoader(params, getBeatportApplication());
        }

        @Override
        protected NetworkMonitor networkMonitor() {
            return ShowsFragment.this.getNetworkMonitor();
        }
    }

    class LandingPageCallback extends ApiAsyncLoaderCallback<LandingPageModel> {

        protected void onLandingPageLoaded(LandingPageModel landingPageModel, boolean wasCachedResult) {
            ShowsFragment.this.onLandingPageUpdated(landingPageModel);
        }

        @Override
        protected void handleSuccess(LandingPageModel landingPageModel, boolean isCachedResult) {
            onLandingPageLoaded(landingPageModel, isCachedResult);
        }

        @Override
        protected void handleFail(int errorCode) {
            // Unlike the shows callback, this leaves the list alone and defers to
            // showProblemViewIfNoContent.
            showProblemViewIfNoContent();
        }

        @Override
        protected Loader createLoader(int id, Bundle args) {
            // The id and args are ignored here; reload always starts this loader with null args.
            return new ShowLandingPageLoader(getBeatportApplication());
        }

        @Override
        protected NetworkMonitor networkMonitor() {
            return ShowsFragment.this.getNetworkMonitor();
        }
    }
    // endregion
}
