/*
 * Lets a logged-in user pick one of their playlists, or create a new one, and adds a single sound
 * to it. openAddPlaylists builds the fragment with the sound's URL and name as arguments.
 * onCreateDialog builds the list with a create-playlist header, and onStart starts paging
 * playlists through PlaylistPageLoaderCallback, which fills one adapter section per page. Choosing
 * a row, or finishing the create dialog, registers this fragment with the PlaylistManager and asks
 * it to add the sound. onAddSongResultListener then matches the result against the stored sound
 * URL and playlist id, shows a toast, and either dismisses or re-shows the dialog. The page and
 * loading fields are shared by the fragment, its adapter callback and the loader callback.
 */
package com.lanvano.beatport.playlist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.ButterKnife;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexListAdapter;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationBuilderHelper;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationItem;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.api.ApiAsyncLoaderCallback;
import com.lanvano.beatport.api.NetworkMonitor;
import com.lanvano.beatport.loaders.ApiAsyncLoader;
import com.lanvano.beatport.loaders.LoaderResult;
import com.lanvano.beatport.loaders.PlaylistCreatedLoader;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.models.collections.metadata.PagedMetadata;
import com.lanvano.beatport.settings.BaseDialogFragment;
import com.lanvano.beatport.tripwire.TripwireActivity;
import com.lanvano.beatport.utils.KeyboardUtils;
import com.lanvano.beatport.utils.ToastUtils;

/**
 * DialogFragment used for selecting the playlist in which to add a sound
 */
public class AddSoundToPlaylistDialogFragment extends BaseDialogFragment implements ComplexListAdapter.LoadMoreCallback,
        CreatePlaylistDialogFragment.OnCreatedPlaylistListener, PlaylistManager.AddSongResultListener {
    /**
     * Serves both as the tag for the duplicate check in openAddPlaylists and as the tag the
     * create-playlist dialog is shown under.
     */
    private static final String TAG = AddSoundToPlaylistDialogFragment.class.getSimpleName();
    /**
     * Argument keys; the values are written in newInstance and read back in onCreateDialog.
     */
    private static final String SOUND_URL_KEY = "SOUND_URL";
    private static final String SOUND_NAME_KEY = "SOUND_NAME";

    @Bind(R.id.playlist_listview) ListView mPlaylistListView;
    @BindDrawable(R.drawable.ic_add_white_24dp) Drawable mAddDrawable;
    @ColorInt @BindColor(R.color.listing_meta_data_color) int mGrayColor;
    /**
     * soundUrl and soundName come from the arguments; playlistId and playlistName are set when an
     * add request starts and are used to filter and word its result.
     */
    private String soundUrl;
    private String playlistId;
    private String soundName;
    private String playlistName;
    private ComplexListAdapter listAdapter;
    private PlaylistPageLoaderCallback playlistCallback = new PlaylistPageLoaderCallback();
    /**
     * Pages are 1-based, and the adapter section for a page sits at index page - 1, so page 3
     * fills section 2.
     */
    int page = 1; //current page to load in the PlaylistPageLoaderCallback

    /**
     * Will open the add playlist dialog.
     * @param sound sound that will be added to the playlist
     * @param activity to use for the Fragment manager
     */
    public static void openAddPlaylists(Sound sound, FragmentActivity activity) {
        // Users who are not logged in are sent to the tripwire screen instead of seeing the
        // dialog.
        if (BeatportApplication.getAccessManager().isLoggedIn()) {
            {
                // Looking the tag up first keeps a second tap from stacking another copy while one
                // is already attached.
                if (activity.getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                    newInstance(sound).show(activity.getSupportFragmentManager(), TAG);
                }
            }
        } else {
            TripwireActivity.openTripWireActivity(activity);
        }
    }

    /**
     * @param sound used to retrieve the url and name of the sound
     * @return a new {@link AddSoundToPlaylistDialogFragment} for adding a sound to a playlist
     */
    private static AddSoundToPlaylistDialogFragment newInstance(Sound sound) {
        AddSoundToPlaylistDialogFragment fragment = new AddSoundToPlaylistDialogFragment();
        Bundle args = new Bundle();
        // Fragment arguments are restored by the framework when the fragment is recreated, which
        // is why onCreateDialog reads from getArguments rather than relying on fields.
        args.putString(SOUND_URL_KEY, sound.url);
        args.putString(SOUND_NAME_KEY, sound.getSongName());
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog receives the view through setView.
        View content = getActivity().getLayoutInflater().inflate(R.layout.add_sound_to_playlist_layout, null, false);
        ButterKnife.bind(this, content);
        soundUrl = getArguments().getString(SOUND_URL_KEY);
        soundName = getArguments().getString(SOUND_NAME_KEY);
        // Starts with no content; sections arrive page by page from PlaylistPageLoaderCallback,
        // and this fragment is the load-more callback.
        listAdapter = new ComplexListAdapter(getActivity(), null, this) {
            @Override
            protected void handleClick(ComplexPresentationItem item, ComplexPresentationSection section, View view) {
                // Clicks delivered after the fragment is detached are dropped, since the add path
                // needs the application reached through the fragment.
                if (isAdded()) {
                    // The cast requires the clicked item's object to be a ListReference; any other
                    // type throws ClassCastException.
                    ListReference listReference = (ListReference) item.object;
                    addReferenceToPlaylist(soundUrl, soundName, listReference);
                }
            }
        };
        // The header and footer are added before setAdapter, because older ListView versions
        // reject addHeaderView and addFooterView once an adapter is set.
        addCreatePlaylistHeader();
        View footer = getActivity().getLayoutInflater().inflate(R.layout.circular_loading_bar_layout, mPlaylistListView,
                false);
        // The loading footer is attached but starts hidden.
        footer.setVisibility(View.GONE);
        mPlaylistListView.addFooterView(footer);
        mPlaylistListView.setAdapter(listAdapter);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(content)
                .setNegativeButton(android.R.string.cancel, new EmptyClickListener())
                .setTitle(getContext().getString(R.string.Add_to_playlist))
                .create();

        // Cancel button hides the keyboard before dismissing the dialog
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInter) {
                // The button replaces the builder's listener, so a tap runs the keyboard step and
                // then dismissAllowingStateLoss, which does not throw if state has already been
                // saved.
                Button button = (dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KeyboardUtils.setImeVisibility(view, false);
                        dismissAllowingStateLoss();
                    }
                });
            }
        });

        // A touch outside cancels the dialog directly, without the keyboard step used by the
        // cancel button.
        dialog.setCanceledOnTouchOutside(true);

        // The analytics event fires once per dialog creation, not per page loaded.
        AnalyticsManager.getInstance().trackPlaylistScreen(AnalyticsManager.PlaylistScreen.ShowedPlaylistSelector);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and restarts the loader at the current page value, which is 1 on the
        // first start.
        loadPlaylists();
    }

    @Override
    public void onDestroy() {
        // Removes the listener in case an add request is still pending, so the manager does not
        // call back into a destroyed fragment.
        getBeatportApplication().getPlaylistManager().unregisterAddSongResultListener(this);
        super.onDestroy();
    }

    private void addCreatePlaylistHeader() {
        // Reuses the playlist row layout for the header; the songs line is emptied and shows a
        // tinted add icon at its end instead.
        View create_playlist = getActivity().getLayoutInflater().inflate(R.layout.playlist_vertical_list_small_item,
            mPlaylistListView, false);
        TextView textView1 = (TextView) ButterKnife.findById(create_playlist, android.R.id.text1);
        TextView songs = (TextView) ButterKnife.findById(create_playlist, R.id.songs);
        textView1.setText(R.string.Create_new_playlist);

        // mutate gives this drawable its own state, so the color filter does not also tint other
        // drawables loaded from the same resource.
        mAddDrawable.mutate();
        mAddDrawable.setColorFilter(mGrayColor, PorterDuff.Mode.SRC_IN);

        songs.setCompoundDrawablesWithIntrinsicBounds(null, null, mAddDrawable, null);
        songs.setText("");

        create_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is hidden rather than dismissed, so the fragment stays alive to
                // receive onCreatedPlaylist and to be shown again if creation is cancelled.
                CreatePlaylistDialogFragment dialogFragment = new CreatePlaylistDialogFragment();
                dialogFragment.show(getFragmentManager(), TAG);
                dialogFragment.setOnCreatedPlaylistListener(AddSoundToPlaylistDialogFragment.this);
                dialogFragment.setOnCancelListener(new CreatePlaylistDialogFragment.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        getDialog().show();
                    }
                });
                getDialog().hide();
            }
        });
        mPlaylistListView.addHeaderView(create_playlist);
    }

    private void loadPlaylists() {
        playlistCallback.loading = true;
        // The flag is set before the restart so that onShouldLoadMore calls arriving mid-load are
        // ignored. restartLoader discards any loader with the same id, so createLoader runs again
        // and reads the current page.
        getLoaderManager().restartLoader(16, null, playlistCallback);
    }

    /**
     * Adds the selected sound to an already existing playlist
     */
    private void addReferenceToPlaylist(String soundUrl, String soundName, ListReference listReference) {
        // The listener is registered before the request is sent, so the result cannot arrive
        // unheard. The stored id and name are what onAddSongResultListener matches against and
        // puts in the toast.
        getBeatportApplication().getPlaylistManager().registerAddSongResultListener(this);
        this.playlistName = listReference.name;
        this.playlistId = listReference.id;
        getBeatportApplication().getPlaylistManager().addSoundToPlaylist(soundUrl, listReference);
    }

    /**
     * Adds the selected sound to a newly created playlist
     */
    private void addCollectionToPlaylist(String soundUrl, String soundName, SoundCollection soundCollection) {
        getBeatportApplication().getPlaylistManager().registerAddSongResultListener(this);
        // The title is read through the metadata with a context, while the id is read straight
        // from the metadata field.
        this.playlistName = soundCollection.getMetadata().getTitle(getContext());
        this.playlistId = soundCollection.getMetadata().id;
        getBeatportApplication().getPlaylistManager().addSoundToPlaylist(soundUrl, soundCollection);
    }

    @Override
    public void onShouldLoadMore() {
        // Only one page loads at a time. Once the last page has arrived, loading stays true, so no
        // further pages are requested.
        if (!playlistCallback.loading) {
            loadPlaylists();
        }
    }

    @Override
    public void onCreatedPlaylist(SoundCollection createdPlaylist) {
        // The dialog is still hidden at this point and stays hidden until the add result either
        // dismisses it or shows it again.
        addCollectionToPlaylist(soundUrl, soundName, createdPlaylist);
    }

    @Override
    public void onAddSongResultListener(boolean success, int errorCode, String soundUrl, String playlistId) {
        // Only the result for this sound and the chosen playlist is handled. With stored URL U and
        // playlist P1, a result for (U, P2) is ignored, and nothing happens once the fragment has
        // no activity.
        if (soundUrl.equals(this.soundUrl) && playlistId.equals(this.playlistId) && getActivity() != null) {
            if (success) {
                String addedMessage = getActivity().getString(R.string.track_added_to_playlist, soundName, playlistName);
                ToastUtils.makePositiveToast(addedMessage, getContext());
                endLoading();
                // A result can arrive after the state is saved, so the dialog is dismissed
                // allowing state loss.
                dismissAllowingStateLoss();
                // The listener is unregistered once a result arrives; picking another playlist
                // registers it again.
                getBeatportApplication().getPlaylistManager().unregisterAddSongResultListener(this);
            } else {
                String error = getActivity().getString(R.string.track_added_to_playlist_failed);
                // Error code 1 selects the playlist_max_size message and 2 the
                // playlist_song_duplicate message; any other code keeps the generic failure text.
                if (errorCode == 1) {
                    error = getActivity().getString(R.string.playlist_max_size);
                } else if (errorCode == 2) {
                    error = getActivity().getString(R.string.playlist_song_duplicate);
                }
                ToastUtils.makeNegativeToast(error, getActivity());
                endLoading();
                getBeatportApplication().getPlaylistManager().unregisterAddSongResultListener(this);
                // This brings back a dialog that was hidden for the create flow, so the user can
                // choose another playlist.
                if (getDialog() != null) {
                    getDialog().show();
                }
            }
        }
    }

    /**
     * Loader callback for playlist pagination
     */
    class PlaylistPageLoaderCallback extends ApiAsyncLoaderCallback {
        /**
         * Read by onShouldLoadMore. It is true from loadPlaylists until a non-cached page with a
         * next link arrives or the load fails.
         */
        boolean loading = false;

        @Override
        protected void handleSuccess(Object result, boolean isFromCache) {
            showPlaylistPage((ListReferenceCollection)result, isFromCache);
        }

        /**
         * Shows the loaded page of playlists
         * and moves on to the next page when there is one
         */
        protected void showPlaylistPage(ListReferenceCollection listReferenceCollection, boolean isFromCache) {
            ComplexPresentationSection playlistSection = ComplexPresentationBuilderHelper.
                    createPlaylistSectionSmall(listReferenceCollection);
            // Cached and fresh results for the same page write to the same section index, so the
            // fresh one replaces the cached rows rather than appending.
            listAdapter.replaceSection(page - 1, playlistSection);
            // Increase page for next loading step
            PagedMetadata pagedMetadata = (PagedMetadata) listReferenceCollection.getMetadata();
            // Only a non-cached page that has a next link advances the page and clears loading. A
            // fresh page 3 with no next leaves page at 3 and loading true, which ends paging.
            if (!isFromCache && pagedMetadata.next != null) {
                page ++;
                loading = false;
            }
        }

        @Override
        protected void handleFail(int errorType) {
            // Clearing the flag without changing page lets the next onShouldLoadMore retry the
            // same page.
            this.loading = false;
        }

        @Override
        protected Loader<LoaderResult<ListReferenceCollection>> createLoader(int id, Bundle args) {
            // Ignores the id and args and builds the loader for the page field as it stands when
            // the loader is created.
            return new PlaylistCreatedLoader(getBeatportApplication(), page,
                    ApiAsyncLoader.LoadStrategy.CACHE_THEN_REFRESH);
        }

        @Override
        protected NetworkMonitor networkMonitor() {
            return getNetworkMonitor();
        }

    }

}
