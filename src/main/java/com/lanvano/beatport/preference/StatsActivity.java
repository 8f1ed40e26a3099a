/*
 * Displays the app's OkHttp response-cache counters in a text view: how many requests were made,
 * how many went to the network, and how many were served from the cache.
 */
package com.lanvano.beatport.preference;

import android.os.Bundle;
import android.widget.TextView;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity;
import com.squareup.okhttp.Cache;

public class StatsActivity extends BaseActivity {
    private static final String TAG = StatsActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        showCacheStats();

        // Get Network communication manager
        ((BeatportApplication) getApplication()).getNetworkManager();
    }


    private void showCacheStats() {
        // Read Cache Information
        Cache cache = ((BeatportApplication) getApplication()).getOkHttpClient().getCache();
        // The counters are read once in onCreate, so the screen shows a snapshot and does not
        // update while it stays open.
        int requestCount = cache.getRequestCount();
        int netWorkCount = cache.getNetworkCount();
        int cacheHitCount = cache.getHitCount();

        // Pretty print
        final TextView textView = (TextView) this.findViewById(R.id.request_info);
        // setText replaces any earlier content first, then each counter is appended on its own
        // line.
        textView.setText("CACHE\n");
        textView.append("RequestCount: " + requestCount + "\n");
        textView.append("NetworkCount: " + netWorkCount + "\n");
        textView.append("CacheHitCount: " + cacheHitCount + "\n");
    }

}
