/*
 * Opens a map app at the venue's coordinates through a geo URI whose query carries the venue name,
 * and does nothing unless the venue and both coordinates are present; start failures are logged
 * rather than thrown.
 */
package com.lanvano.beatport.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Event;

import java.util.Locale;

public class GeoIntent {

    private static final String TAG = GeoIntent.class.getSimpleName();

    public static void sendMapsIntent(Event event, Context context) {
        //geo:latitude,longitude?q=name
        if (event.venue != null && event.venue.latitude != null && event.venue.longitude != null) {
            try {
                // Positional indexes place latitude, longitude and name in that order, so 52.5,
                // 13.4 and "Club" give geo:52.5,13.4?q=Club.
                String geo = String.format(Locale.ENGLISH,
                        "geo:%1$s,%2$s?q=%3$s",
                        event.venue.latitude,
                        event.venue.longitude,
                        event.venue.name);
                Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
                context.startActivity(geoIntent);
            } catch (Exception e) {
                Log.w(TAG, "Could not create a maps intent" + e.getMessage());
            }
        }
    }
}
