/*
 * Options menu for one sound, anchored to a view, offering add to playlist, add to the last used
 * playlist, share, and heart or unheart. The constructor inflates the menu, labels the heart item
 * from the sound's current state, and shows the last-playlist item only when the manager knows
 * both its name and id. It then wires the clicks and logs an analytics screen. Adding to the last
 * playlist registers this menu as a result listener; onAddSongResultListener handles only the
 * matching sound and playlist, shows a toast and then unregisters.
 */
package com.lanvano.beatport.widgets;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.intents.ShareIntent;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playlist.AddSoundToPlaylistDialogFragment;
import com.lanvano.beatport.playlist.PlaylistManager;
import com.lanvano.beatport.utils.ToastUtils;

public class SoundPopupMenu extends PopupMenu implements PlaylistManager.AddSongResultListener {

    private final BaseActivity activity;
    private final Sound sound;
    private final PlaylistManager playlistManager;
    /**
     * Playlist id recorded when the add is requested; a later result must carry the same id to be
     * handled.
     */
    private String lastPlaylistId;

    public SoundPopupMenu(BaseActivity activity, View anchorView, final Sound sound) {
        super(activity, anchorView);
        this.activity = activity;
        this.sound = sound;

        playlistManager = this.activity.getBeatportApplication().getPlaylistManager();
        this.inflate(R.menu.track_edit_menu);

        MenuItem item = getMenu().findItem(R.id.heart_song);
        // The menu resource supplies the default heart label; only an already hearted sound gets
        // the unheart title.
        if(this.sound.getIsHearted()) {
            item.setTitle(R.string.unheart);
        }

        MenuItem item2 = getMenu().findItem(R.id.add_to_last_playlist);
        // Both name and id must be known, and the name fills the item's title format string.
        if (playlistManager.getLastPlaylistName() != null
                && playlistManager.getLastPlaylistId() != null) {
            item2.setTitle(this.activity.getResources().getString(R.string.add_to_last_playlist,
                    playlistManager.getLastPlaylistName()));
            item2.setVisible(true);
        } else {
            item2.setVisible(false);
        }

        this.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.add_to_playlist:
                        AddSoundToPlaylistDialogFragment.openAddPlaylists(sound, SoundPopupMenu.this.activity);
                        return true;
                    case R.id.add_to_last_playlist:
                        addToLastPlaylist(sound);
                        return true;
                    case R.id.share_song:
                        ShareIntent.shareSound(sound, SoundPopupMenu.this.activity);
                        return true;
                    case R.id.heart_song:
                        // The hearted flag is read at click time, not when the menu was built.
                        if(sound.getIsHearted()) {
                            SoundPopupMenu.this.activity.getBeatportApplication().getSoundHeartingManager().unheart(sound);
                        } else {
                            SoundPopupMenu.this.activity.getBeatportApplication().getSoundHeartingManager().heart(sound);
                        }
                        return true;
                    default:
                        // Unhandled ids return false, so the click is not consumed.
                        return false;
                }
            }

        });
        // Logged each time a menu is constructed.
        AnalyticsManager.getInstance().trackPlaylistScreen(AnalyticsManager.PlaylistScreen.ShowedSoundOptionsView);
    }

    private void addToLastPlaylist(Sound sound) {
        // The listener stays registered until a result for this sound and playlist arrives.
        playlistManager.registerAddSongResultListener(this);
        playlistManager.addSoundToLastPlaylist(sound.url);
        lastPlaylistId = playlistManager.getLastPlaylistId();
    }

    @Override
    public void onAddSongResultListener(boolean success, int errorCode, String soundUrl, String playlistId) {
        // Results for other sounds or playlists are ignored and leave the listener registered.
        if (soundUrl.equals(sound.url) && playlistId.equals(lastPlaylistId)) {
            if (success) {
                ToastUtils.makePositiveToast(
                        activity.getString(R.string.track_added_to_playlist,
                                sound.name, playlistManager.getLastPlaylistName()), activity);
            } else {
                String errorMessages = activity.getString(R.string.track_added_to_playlist_failed);
                // Error code 1 gives the playlist-full message and 2 the duplicate message; any
                // other code keeps the generic failure text.
                if (errorCode == 1) {
                    errorMessages = activity.getString(R.string.playlist_max_size);
                } else if (errorCode == 2) {
                    errorMessages = activity.getString(R.string.playlist_song_duplicate);
                }
                ToastUtils.makeNegativeToast(errorMessages, activity);
            }
            // Unregisters after any matching result, whether it succeeded or failed.
            playlistManager.unregisterAddSongResultListener(this);
        }
    }

}
