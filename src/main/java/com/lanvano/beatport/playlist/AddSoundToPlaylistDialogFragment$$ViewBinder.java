/*
 * Wires the playlist dialog fragment to its inflated content. bind looks up the required list view
 * and reads the gray color and the add icon from the source's resources. unbind clears only the
 * list view field, so the color and drawable stay set.
 */
package com.lanvano.beatport.playlist;

import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

/**
 * View binder for {@link AddSoundToPlaylistDialogFragment}
 */
public class AddSoundToPlaylistDialogFragment$$ViewBinder<T extends AddSoundToPlaylistDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws when the id is absent, so the inflated layout must contain
        // playlist_listview.
        target.mPlaylistListView = finder.castView((View) finder.findRequiredView(source,
                R.id.playlist_listview, "field 'mPlaylistListView'"), R.id.playlist_listview, "field 'mPlaylistListView'");
        Resources res = finder.getContext(source).getResources();
        target.mGrayColor = res.getColor(R.color.listing_meta_data_color);
        target.mAddDrawable = res.getDrawable((R.drawable.ic_add_white_24dp));
    }

    @Override
    public void unbind(final T target) {
        target.mPlaylistListView = null;
    }
}
