/*
 * Supplies the created-playlists loader, its loader id and the action bar title to
 * BasePlaylistListFragment, and adds deletion. handleOnClick asks for confirmation; deletePlaylist
 * remembers the row in pendingDeleteItem and restarts the delete loader with the playlist id.
 * DeletePlaylistCallback removes the row through removeDeletedItem when the server reports
 * success, otherwise shows a toast, and clears pendingDeleteItem either way. While
 * pendingDeleteItem is null, delete results are ignored.
 */
package com.lanvano.beatport.playlist;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexListAdapter;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationItem;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.api.ApiAsyncLoaderCallback;
import com.lanvano.beatport.api.NetworkMonitor;
import com.lanvano.beatport.loaders.ApiAsyncLoader;
import com.lanvano.beatport.loaders.DeletePlaylistLoader;
import com.lanvano.beatport.loaders.LoaderResult;
import com.lanvano.beatport.loaders.PlaylistCreatedLoader;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.utils.ToastUtils;
import com.lanvano.beatport.widgets.ActionBarTitleView;
import com.lanvano.beatport.widgets.ProblemView;

import java.util.ArrayList;

/**
 * Tab listing the playlists the user created, page by page. A long press on a playlist offers to
 * delete it.
 */
public class CreatedPlaylistsFragment extends BasePlaylistListFragment {

    /**
     * Bundle key written by deletePlaylist and read back by createLoader.
     */
    private static final String PLAYLIST_IDS_KEY = "PLAYLIST_IDS";

    /**
     * One callback instance serves every restart of the delete loader.
     */
    private DeletePlaylistCallback deleteCallback = new DeletePlaylistCallback();

    /**
     * The row whose delete is running; it is taken out of the list once the server confirms.
     */
    private ComplexPresentationItem pendingDeleteItem;

    public CreatedPlaylistsFragment() {
    }

    @Override
    int getLoaderId() {
        return 13;
    }

    @Override
    Loader<LoaderResult<ListReferenceCollection>> createPlaylistLoader(int page) {
        return new PlaylistCreatedLoader(getBeatportApplication(), page, ApiAsyncLoader.LoadStrategy.CACHE_THEN_REFRESH);
    }

    @Override
    public void setupActionBar(ActionBarTitleView actionBarTitleView) {
        actionBarTitleView.setFirstTitle(actionBarTitleView.getResources().getString(R.string.created_playlist_header_text));
        actionBarTitleView.setTitleEnabled(true);
        actionBarTitleView.showFirst();
    }

    /**
     * Long press on a playlist row: asks before deleting it.
     */
    @Override
    public boolean handleOnClick(Activity activity, View view, final ComplexPresentationItem clickedItem, ComplexPresentationSection section) {
        // Rows that do not hold a ListReference get no dialog and are reported as not handled.
        if (!(clickedItem.object instanceof ListReference)) {
            return false;
        }
        final ListReference playlist = (ListReference) clickedItem.object;
        // The dialog is titled with the playlist's name; Cancel has no listener and just closes
        // it.
        new AlertDialog.Builder(activity)
                .setTitle(playlist.name)
                .setMessage(R.string.Delete_playlist_message)
                .setPositiveButton(R.string.Delete_playlist_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePlaylist(clickedItem, playlist);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    private void deletePlaylist(ComplexPresentationItem item, ListReference playlist) {
        // Set before the loader starts, so the callback's null check lets its answer through.
        pendingDeleteItem = item;
        // The delete loader takes a list of ids; here it always holds one.
        ArrayList<String> playlistIds = new ArrayList<String>(1);
        playlistIds.add(playlist.id);
        Bundle bundle = new Bundle(1);
        bundle.putStringArrayList(PLAYLIST_IDS_KEY, playlistIds);
        // Restarting discards the previous delete loader and its result, so each confirm sends a
        // new request.
        getLoaderManager().restartLoader(19, bundle, deleteCallback);
    }

    /**
     * Takes the deleted playlist's row out of the list, and its playlist out of the section's
     * collection, so an emptied list shows the empty state.
     */
    private void removeDeletedItem(ComplexPresentationItem item) {
        ComplexListAdapter adapter = (ComplexListAdapter) getListAdapter();
        if (adapter == null || item == null) {
            return;
        }
        // The row may already be gone from the adapter, e.g. after a reload; then only the empty
        // check runs.
        int position = adapter.getItems().indexOf(item);
        if (position >= 0) {
            for (ComplexPresentationSection section : adapter.getSections()) {
                if (section.contains(item) && section.collection != null) {
                    // The playlist leaves the section's collection too, so the section no longer
                    // counts it.
                    section.collection.getItems().remove(item.object);
                }
            }
            adapter.remove(position);
        }
        // With no real content left, the list shows the no-results view instead of an empty list.
        if (!adapter.hasRealContent()) {
            showProblemView(ProblemView.Issue.NoResultsError);
        }
    }

    class DeletePlaylistCallback extends ApiAsyncLoaderCallback<DeletePlaylistLoader.DeleteResult> {

        @Override
        protected void handleSuccess(DeletePlaylistLoader.DeleteResult result, boolean fromCache) {
            // A loader hands its last result back when the fragment starts again; only the
            // answer to a delete still running is acted on.
            if (pendingDeleteItem == null) {
                return;
            }
            // A request that completes but reports failure keeps the row and shows the same toast
            // as a failed request.
            if (result.success) {
                AnalyticsManager.getInstance().trackPlaylistAction(AnalyticsManager.PlaylistAction.DeletedPlaylist);
                removeDeletedItem(pendingDeleteItem);
            } else if (getActivity() != null) {
                ToastUtils.makeNegativeToast(getActivity().getString(R.string.Delete_playlist_failed), getActivity());
            }
            // Cleared after either outcome, so a later redelivery of this result is ignored.
            pendingDeleteItem = null;
        }

        @Override
        protected void handleFail(int errorCode) {
            if (pendingDeleteItem == null) {
                return;
            }
            // Cleared before the toast so the failure is handled once.
            pendingDeleteItem = null;
            if (getActivity() != null) {
                ToastUtils.makeNegativeToast(getActivity().getString(R.string.Delete_playlist_failed), getActivity());
            }
        }

        @Override
        protected Loader<LoaderResult<DeletePlaylistLoader.DeleteResult>> createLoader(int id, Bundle args) {
            // Reads the id list deletePlaylist stored under the same key.
            return new DeletePlaylistLoader(getBeatportApplication(), args.getStringArrayList(PLAYLIST_IDS_KEY));
        }

        @Override
        protected NetworkMonitor networkMonitor() {
            return getNetworkMonitor();
        }
    }
}
