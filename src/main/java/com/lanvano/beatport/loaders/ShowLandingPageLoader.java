/*
 * Loads the shows landing page model from the network manager with cache-then-refresh loading. Any
 * exception is logged as an error and leaves a null value with errorCode 0.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.LandingPageModel;

public class ShowLandingPageLoader extends ApiAsyncLoader<LandingPageModel> {
    private static final String TAG = ShowLandingPageLoader.class.getSimpleName();
    private NetworkManager networkManager;


    public ShowLandingPageLoader(BeatportApplication application) {
        super(application, LoadStrategy.CACHE_THEN_REFRESH);
        this.networkManager = application.getNetworkManager();
    }


    @Override
    protected LoaderResult<LandingPageModel> load(boolean refresh) {
        LoaderResult<LandingPageModel> result = new LoaderResult<LandingPageModel>();

        try {
            // Only the refresh flag varies between calls; this loader takes no key or network
            // monitor.
            result.value = networkManager.getShowsLandingPage(refresh, null);
        } catch (Exception e) {
            Log.e(TAG, "Exception retreiving landing page: " + e.getMessage());
        }

        return result;
    }
}
