/*
 * Supplies the hearted-playlists variant of a paged playlist list: a fixed loader id, a
 * PlaylistHeartedLoader for whichever page is requested, and an action bar showing a single title
 * from resources.
 */
package com.lanvano.beatport.playlist;

import android.support.v4.content.Loader;

import com.lanvano.beatport.R;
import com.lanvano.beatport.loaders.LoaderResult;
import com.lanvano.beatport.loaders.PlaylistHeartedLoader;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.widgets.ActionBarTitleView;

/**
 * Tab listing the playlists the user hearted, page by page.
 */
public class HeartedPlaylistsFragment extends BasePlaylistListFragment {

    public HeartedPlaylistsFragment() {
    }

    @Override
    int getLoaderId() {
        // This list's loader id; loaders sharing one LoaderManager need distinct ids.
        return 14;
    }

    @Override
    Loader<LoaderResult<ListReferenceCollection>> createPlaylistLoader(int page) {
        // Called with the page number wanted, so each page gets its own loader built on the
        // application object.
        return new PlaylistHeartedLoader(getBeatportApplication(), page);
    }

    @Override
    public void setupActionBar(ActionBarTitleView actionBarTitleView) {
        // Only the first title slot is filled and then shown.
        actionBarTitleView.setFirstTitle(actionBarTitleView.getResources().getString(R.string.hearted_playlist_header_text));
        actionBarTitleView.setTitleEnabled(true);
        actionBarTitleView.showFirst();
    }
}
