/*
 * Category genre tab: gives the shared genre list fragment its loader id and a
 * GenreByCategoryLoader built on the application.
 */
package com.lanvano.beatport.genre;

import android.support.v4.content.Loader;

import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.loaders.GenreByCategoryLoader;
import com.lanvano.beatport.loaders.LoaderResult;

import java.util.List;

/**
 * Fragment for displaying the list of available Genres sorted by category
 */
public class GenreByCategoryFragment extends BaseGenreFragment {
    @Override
    int getLoaderId() {
        // Must differ from the alphabetical tab's id 9 so the two tabs keep separate loaders.
        return 10;
    }

    @Override
    Loader<LoaderResult<List<ComplexPresentationSection>>> createLoader2() {
        return new GenreByCategoryLoader(getBeatportApplication());
    }
}
