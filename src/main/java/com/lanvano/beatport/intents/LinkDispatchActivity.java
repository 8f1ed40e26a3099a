package com.lanvano.beatport.intents;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanvano.beatport.logging.Log;

// the point of this activity is to get the deeplink uri, convert it into a valid intent and navigate to the application
public class LinkDispatchActivity extends AppCompatActivity {

    private final static String TAG = LinkDispatchActivity.class.getSimpleName();
    /**
     * The mapper holds this activity as its context, so dispatched activities start from here.
     */
    private final UriToIntentMapper intentMapper = new UriToIntentMapper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity always finishes, whether dispatch succeeded or threw, so it never stays on
        // screen.
        try {
            intentMapper.dispatchIntent(getIntent());
        } catch (IllegalArgumentException ex) {
            // Only IllegalArgumentException is caught; other exceptions from dispatch propagate
            // past finish().
            Log.e(TAG, ex.getMessage());
        } finally {
            finish();
        }
    }
}
