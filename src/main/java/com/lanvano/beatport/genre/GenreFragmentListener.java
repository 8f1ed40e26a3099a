/*
 * Calls a genre list fragment makes to its host: a genre was picked, or its view now exists.
 */
package com.lanvano.beatport.genre;

import android.support.annotation.NonNull;
import android.view.View;

import com.lanvano.beatport.models.Genre;

public interface GenreFragmentListener {

    void onGenreSelected(Genre genre);
	void onFragmentViewLoaded(@NonNull View view);
}
