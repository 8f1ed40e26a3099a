/*
 * Stores a search term as a recent search by delegating directly to the database provider's static
 * method.
 */
package com.lanvano.beatport.utils;

import android.content.Context;

import com.lanvano.beatport.storage.BeatportDatabaseProvider;

public class SearchUtils {


    // Recent Searches

    /**
     * Saves a recent search term.
     */
    public static void addRecentSearchTerm(Context context, String searchTerm) {
        BeatportDatabaseProvider.addRecentSearchTerm(context, searchTerm);
    }
}
