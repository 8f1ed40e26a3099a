/*
 * Loads a landing page model for a given key with cache-then-refresh loading, preferring a
 * country-specific variant of the key when that endpoint is reachable. load builds the candidate
 * key and asks the network manager whether that endpoint is accessible. If it is not, load falls
 * back to the plain key, then fetches the page.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.api.NetworkMonitor;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.LandingPageModel;
import com.lanvano.beatport.utils.StringUtils;

public class MusicLandingPageLoader extends ApiAsyncLoader<LandingPageModel> {
    private static final String TAG = MusicLandingPageLoader.class.getSimpleName();
    private NetworkManager networkManager;
    private String landingPageKey;
    private NetworkMonitor networkMonitor;

    public MusicLandingPageLoader(BeatportApplication app, String landingPageKey, NetworkMonitor networkMonitor) {
        super(app, LoadStrategy.CACHE_THEN_REFRESH);
        this.networkManager = app.getNetworkManager();
        this.networkMonitor = networkMonitor;
        this.landingPageKey = landingPageKey;
    }

    @Override
    protected LoaderResult<LandingPageModel> load(boolean refresh) {
        LoaderResult<LandingPageModel> result = new LoaderResult<LandingPageModel>();

        try {
            String landingPageKey = this.landingPageKey;

            // With key "music" and country code "DE", the candidate becomes "music_DE"; an invalid
            // or empty country code keeps the plain key.
            if (StringUtils.isValidNotEmptyString(BeatportApplication.COUNTRY_CODE)) {
                landingPageKey = landingPageKey + "_" + BeatportApplication.COUNTRY_CODE;
            }

            // Reverts to the key given at construction, so a page can still load when the country
            // variant is unavailable.
            if (!networkManager.isEndpointAccessible(refresh, networkMonitor, landingPageKey)) {
                landingPageKey = this.landingPageKey;
            }

            result.value = networkManager.getMusicLandingPage(refresh, networkMonitor, landingPageKey);
        } catch (Exception ex) {
            // Failures are only logged, so callers get a null value with errorCode 0.
            Log.d(TAG, "Loading the music landing page failed " + ex + "\n" + ex.getMessage());
        }

        return result;
    }
}
