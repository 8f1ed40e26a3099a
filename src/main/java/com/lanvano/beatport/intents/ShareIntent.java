/*
 * Shares a sound or playlist as a plain-text link through the system chooser, building the link
 * from a fixed base plus the item's id or key, with a localized subject line. Each method returns
 * quietly on a null item, and logs an analytics screen event only after the chooser has started
 * without throwing.
 */
package com.lanvano.beatport.intents;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.Owner;
import com.lanvano.beatport.models.collections.SoundCollection;

/**
 * Sharing sounds and playlists to external applications
 */
public class ShareIntent {

    /**
     * Share links are the base, a slash and the identifier, so a sound id 42 yields the sound base
     * followed by /42.
     */
    static final String SOUND_URL_BASE = "http://sharelinks.example/s";
    static final String PLAYLIST_URL_BASE = "http://sharelinks.example/p";

    public static void shareSound(@Nullable Sound sound, Activity activity) {
        if (sound != null) {
            String shareUrl = SOUND_URL_BASE + "/" + sound.id;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // With this flag, a task reset clears the receiving app's activity from this app's
            // task, so returning to the app does not land in the share target.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    activity.getResources().getString(R.string.share_title, sound.getArtistNamesString(), sound.name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);

            try {
                activity.startActivity(Intent.createChooser(shareIntent,
                        activity.getString(R.string.share_chooser_title)));

                AnalyticsManager.getInstance().trackPlaylistScreen(
                        AnalyticsManager.PlaylistScreen.ShowedSoundShareView);
            } catch (Exception ex) {
            }
        }
    }

    public static void sharePlaylist(SoundCollection playlist, @Nullable Owner owner, Activity activity) {
        if (playlist != null) {
            String shareUrl = PLAYLIST_URL_BASE + "/" + playlist.getKey();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // With an owner, the subject is the share_title format filled with the owner's display
            // name and the playlist title; without one, it is the bare title.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, owner != null
                    ? activity.getResources().getString(R.string.share_title, owner.getDisplayName(),
                        playlist.getMetadata().getTitle(activity))
                    : playlist.getMetadata().getTitle(activity));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);

            try {
                activity.startActivity(Intent.createChooser(shareIntent, (activity.getString(R.string.share))));

                AnalyticsManager.getInstance().trackPlaylistScreen(
                        AnalyticsManager.PlaylistScreen.ShowedPlaylistShareView);
            } catch (Exception ex) {
            }
        }
    }
}
