package com.lanvano.beatport.api;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.collection.CollectionActivity;
import com.lanvano.beatport.host.AppHost;
import com.lanvano.beatport.models.SearchResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApibScratchTest {
    @Test
    public void scratch() throws Exception {
        AppHost host = AppHost.start();
        BeatportApplication app = (BeatportApplication) host.app;
        SearchResults r = app.getNetworkManager().getSearchResults(false, "night", BeatportApi.SearchResultFilter.ALL, null);
        System.out.println("SEARCH " + r.results.size());
        host.open(CollectionActivity.createViewPlaylistCollectionFromDeepLinkIntent(app, "2003"));
        host.runFor(3000);
        System.out.println("PATHS " + host.server.receivedPaths());
        host.stop();
    }
}
