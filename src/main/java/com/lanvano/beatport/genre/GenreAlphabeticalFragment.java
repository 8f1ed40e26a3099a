/*
 * Alphabetical genre tab: gives the shared genre list fragment its loader id and a
 * GenreAlphabeticalLoader built on the application.
 */
package com.lanvano.beatport.genre;

import android.support.v4.content.Loader;

import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.loaders.GenreAlphabeticalLoader;
import com.lanvano.beatport.loaders.LoaderResult;

import java.util.List;

/**
 * Fragment for displaying the list of available Genres alphabetically
 */
public class GenreAlphabeticalFragment extends BaseGenreFragment {

    @Override
    int getLoaderId() {
        // Must differ from the category tab's id 10 so the two tabs keep separate loaders.
        return 9;
    }

    @Override
    Loader<LoaderResult<List<ComplexPresentationSection>>> createLoader2() {
        return new GenreAlphabeticalLoader(getBeatportApplication());
    }
}
