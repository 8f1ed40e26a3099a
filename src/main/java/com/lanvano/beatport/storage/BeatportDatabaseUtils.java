package com.lanvano.beatport.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.Sound;

import java.util.List;

public class BeatportDatabaseUtils {

    private static final String logTag = BeatportDatabaseUtils.class.getSimpleName();

    /**
     * Convert a list of tracks to an array of contentvalues; items that are not tracks leave a null entry.
     */
    public static ContentValues[] getTracksContentValues(List<? extends BeatportTypedObject> items) {
        // Stays null when items is null, so callers receive null rather than an empty array.
        ContentValues[] results = null;
        if (items == null) {
            Log.w(logTag, "items is null, cannot turn into values");
        } else {
            // The array matches the list size and index, so a non-Sound item leaves a null slot at
            // its position.
            results = new ContentValues[items.size()];
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof Sound) {
                    // The list index becomes both the starting and current position of the track.
                    results[i] = getTrackContentValues((Sound)items.get(i), i);
                }
            }
        }
        return results;
    }

    /**
     * Convert a track to content values, adding its small label image, artist display string
     * and its starting and current position.
     */
    public static ContentValues getTrackContentValues(Sound track, int itemPosition) {
        ContentValues values = ArcaDataUtils.getContentValues(track);

        String image_url = track.getImageUrl();
        // An empty URL leaves the column unset instead of storing an empty string; a null URL
        // would throw here.
        if (!image_url.isEmpty()) {
            values.put("label_small_image", image_url);
        }

        String artistsDisplayString = track.getArtistNamesString();
        if (!artistsDisplayString.isEmpty()) {
            values.put("artists_display_string", artistsDisplayString);
        }

        // Both positions start equal; current_position can later diverge from the original order
        // while starting_position keeps it.
        values.put("starting_position", itemPosition);
        values.put("current_position", itemPosition);

        return values;
    }

    /**
     * Builds a list of tracks that exist in the passed in cursor from DB -- It is expected that the passed cursor only
     * contains the columns that represent the individual track data.
     */
    public static List<Sound> getTracksFromCursor(Cursor cursor) throws IllegalAccessException, InstantiationException {
        return ArcaDataUtils.getObjectsFromCursor(cursor, Sound.class);
    }

    public static Sound getTrackFromCursor(Cursor cursor) throws IllegalAccessException, InstantiationException {
        return ArcaDataUtils.getObjectFromCursor(cursor, Sound.class);
    }
}
