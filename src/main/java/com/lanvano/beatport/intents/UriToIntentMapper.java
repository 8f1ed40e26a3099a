/*
 * Turns an incoming deep-link intent into an intent for the matching screen and starts it from the
 * held context, choosing the target by the pattern type of the URI path. A missing URI raises
 * IllegalArgumentException, which LinkDispatchActivity catches and logs before finishing.
 */
package com.lanvano.beatport.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvano.beatport.collection.CollectionActivity;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.utils.DeeplinkingUtils;

public class UriToIntentMapper {

    /**
     * Serves both as the source for new intents and as the starter of the result;
     * LinkDispatchActivity passes itself here.
     */
    Context context;

    public UriToIntentMapper(Context context) {
        this.context = context;
    }

    public void dispatchIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            throw new IllegalArgumentException("Uri cannot be null");
        }

        Intent resultIntent = null;
        String uriPath = uri.getPath();
        // 0 = playlist, 1 = sound, 2 = profile, 3 = home, -1 = unknown
        int deeplinkType = DeeplinkingUtils.checkDeeplinkPattern(uriPath);
        // Playlist links go to the collection screen built from the extracted id; sound, profile
        // and unknown links open the landing page with one id or type extra, and every branch but
        // home also carries the original URI as data.
        if (deeplinkType == 0) {
            String deepLinkItemId = DeeplinkingUtils.getDeeplinkItemId(uriPath);
            resultIntent = CollectionActivity.createViewPlaylistCollectionFromDeepLinkIntent(context, deepLinkItemId);
            resultIntent.setData(uri);
        } else if (deeplinkType == 1) {
            String deepLinkItemSoundId = DeeplinkingUtils.getDeeplinkItemId(uriPath);
            resultIntent = new Intent(context, LandingPageActivity.class);
            resultIntent.putExtra("EXTRA_DEEP_LINKED_SOUND_ID", deepLinkItemSoundId);
            resultIntent.setData(uri);
        } else if (deeplinkType == 2) {
            String deepLinkItemProfileId = DeeplinkingUtils.getDeeplinkItemId(uriPath);
            resultIntent = new Intent(context, LandingPageActivity.class);
            resultIntent.putExtra("EXTRA_DEEP_LINKED_PROFILE_ID",
                    deepLinkItemProfileId);
            resultIntent.setData(uri);
        } else if (deeplinkType == 3) {
            resultIntent = new Intent(context, LandingPageActivity.class);
        } else if (deeplinkType == -1) {
            resultIntent = new Intent(context, LandingPageActivity.class);
            resultIntent.putExtra("EXTRA_DEEP_LINKED_TYPE", deeplinkType);
            resultIntent.setData(uri);
        }
        context.startActivity(resultIntent);
    }
}
