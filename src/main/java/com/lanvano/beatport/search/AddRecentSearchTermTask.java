/*
 * Saves a search term off the main thread. The static helper builds a task that keeps the Context
 * and executes it. doInBackground then passes a non-empty first term to SearchUtils.
 */
package com.lanvano.beatport.search;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvano.beatport.utils.SearchUtils;

/**
 * AsyncTask that adds a recent search term through SearchUtils
 */
public class AddRecentSearchTermTask extends AsyncTask<String, Integer, Integer> {

    private Context context;

    private AddRecentSearchTermTask(Context c) {
        context = c;
    }

    public static void addRecentSearchTerm(String term, Context context) {
        final AddRecentSearchTermTask task = new AddRecentSearchTermTask(context);
        task.execute(term);
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Only the first parameter is used, and an empty string is skipped.
        if (params.length >= 1 && !params[0].isEmpty()) {
            SearchUtils.addRecentSearchTerm(context, params[0]);
        }
        // The result is constant and nothing here reads it.
        return 0;
    }
}
