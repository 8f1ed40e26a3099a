/*
 * Runs add-sound-to-playlist requests one at a time on a background thread, turns each server
 * result into a success flag and error code, and hands it to every registered listener on the UI
 * thread. A successful add records that playlist's id and name as the "last playlist" in memory
 * and in shared preferences, which is what addSoundToLastPlaylist reuses. The last-playlist pair
 * is read and written under this object's lock, because the executor thread writes it while UI
 * callers read it. Listeners are kept in a copy-on-write list so the UI-thread loop never
 * conflicts with registration.
 */
package com.lanvano.beatport.playlist;

import android.content.Context;
import android.util.Pair;

import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.models.error.PlaylistError;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.lanvano.beatport.utils.ThreadUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adds sounds to playlists in the background and reports each result to every registered listener
 * on the UI thread. The playlist a sound was last added to is remembered across launches, so it
 * can be offered as a shortcut.
 */
public class PlaylistManager {
    private static final String TAG = PlaylistManager.class.getSimpleName();

    /**
     * Preference keys under which the last playlist's id and name survive restarts.
     */
    private static final String LAST_PLAYLIST_ID_KEY = "LAST_PLAYLIST_ID";
    private static final String LAST_PLAYLIST_NAME_KEY = "LAST_PLAYLIST_NAME";

    /**
     * Error codes passed to the listeners with a failed add.
     */
    private static final int ERROR_OTHER = 0;
    private static final int ERROR_PLAYLIST_FULL = 1;
    private static final int ERROR_DUPLICATE_SOUND = 2;

    public interface AddSongResultListener {
        /**
         * @param errorCode 0 on success or an unknown failure, 1 when the playlist is full, 2
         *                  when the sound is already in it
         */
        void onAddSongResultListener(boolean success, int errorCode, String soundUrl, String playlistId);
    }

    private final Context context;
    private final NetworkManager networkManager;
    /**
     * One thread, so adds reach the server in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write lets the UI thread iterate while others register or unregister; a listener
     * added mid-dispatch misses that pass.
     */
    private final List<AddSongResultListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Both guarded by this; a null id means no playlist has been used.
     */
    private String lastPlaylistId;
    private String lastPlaylistName;

    public PlaylistManager(Context context, NetworkManager networkManager) {
        this.context = context;
        this.networkManager = networkManager;
        // Loaded once here; later changes go through setLastPlaylist or setLastPlaylistName, which
        // keep memory and preferences in step.
        lastPlaylistId = SharedPreferencesUtils.loadObject(this.context, LAST_PLAYLIST_ID_KEY, String.class);
        lastPlaylistName = SharedPreferencesUtils.loadObject(this.context, LAST_PLAYLIST_NAME_KEY, String.class);
    }

    public void registerAddSongResultListener(AddSongResultListener listener) {
        // Null and repeated listeners are skipped, so each listener gets one callback per add.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterAddSongResultListener(AddSongResultListener listener) {
        listeners.remove(listener);
    }

    public void addSoundToPlaylist(String soundUrl, ListReference playlist) {
        addSoundToPlaylist(soundUrl, playlist.id, playlist.name);
    }

    public void addSoundToPlaylist(String soundUrl, SoundCollection playlist) {
        addSoundToPlaylist(soundUrl, playlist.getMetadata().id, playlist.getMetadata().getTitle(context));
    }

    /**
     * Does nothing when no playlist has been used yet.
     */
    public void addSoundToLastPlaylist(String soundUrl) {
        String playlistId;
        String playlistName;
        // Id and name are copied together under the lock so they come from the same
        // setLastPlaylist call, even if the executor is updating them.
        synchronized (this) {
            playlistId = lastPlaylistId;
            playlistName = lastPlaylistName;
        }
        // Only the id decides; a null name is passed on as is.
        if (playlistId == null) {
            Log.w(TAG, "No last playlist to add " + soundUrl + " to");
            return;
        }
        addSoundToPlaylist(soundUrl, playlistId, playlistName);
    }

    private void addSoundToPlaylist(final String soundUrl, final String playlistId, final String playlistName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Blocking network call, acceptable because it runs on the executor thread.
                Pair<Boolean, PlaylistError> result = networkManager.addSoundToPlaylist(soundUrl, playlistId);
                final boolean success = result.first;
                // ERROR_OTHER is also what listeners receive on success.
                int code = ERROR_OTHER;
                if (success) {
                    setLastPlaylist(playlistId, playlistName);
                } else if (result.second != null) {
                    // Full is checked before duplicate, so an error that reports both yields
                    // ERROR_PLAYLIST_FULL.
                    if (result.second.isToBig()) {
                        code = ERROR_PLAYLIST_FULL;
                    } else if (result.second.isDuplicate()) {
                        code = ERROR_DUPLICATE_SOUND;
                    }
                }
                // A final copy is needed for the inner Runnable to capture it.
                final int errorCode = code;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (AddSongResultListener listener : listeners) {
                            listener.onAddSongResultListener(success, errorCode, soundUrl, playlistId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Synchronized so UI readers see values written on the executor thread.
     */
    public synchronized String getLastPlaylistId() {
        return lastPlaylistId;
    }

    public synchronized String getLastPlaylistName() {
        return lastPlaylistName;
    }

    /**
     * Renames without touching the id; a null name deletes its key.
     */
    public synchronized void setLastPlaylistName(String name) {
        lastPlaylistName = name;
        store(LAST_PLAYLIST_NAME_KEY, name);
    }

    public synchronized void clearLastPlaylist() {
        // Nulls make store delete both keys, so the next launch also starts with no last playlist.
        setLastPlaylist(null, null);
    }

    /**
     * Forgets the user's playlist on logout.
     */
    public void reset() {
        clearLastPlaylist();
    }

    private synchronized void setLastPlaylist(String id, String name) {
        lastPlaylistId = id;
        lastPlaylistName = name;
        store(LAST_PLAYLIST_ID_KEY, id);
        store(LAST_PLAYLIST_NAME_KEY, name);
    }

    private void store(String key, String value) {
        // Null removes the key instead of saving it.
        if (value == null) {
            SharedPreferencesUtils.deleteObject(context, key);
        } else {
            SharedPreferencesUtils.saveObject(context, key, value);
        }
    }
}
