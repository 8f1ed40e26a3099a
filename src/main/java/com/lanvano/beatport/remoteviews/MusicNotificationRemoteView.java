/*
 * Fills playback notification RemoteViews for a sound. The static updater writes the artist, track
 * and mix texts. It also wires the next, previous, close and play/pause buttons to broadcast
 * PendingIntents built by PlaybackControlBroadcastReceiver. The play/pause button shows pause and
 * sends the pause intent unless the action is PAUSE; in that case it shows play and sends the
 * resume intent. The subclass itself only passes its constructor arguments to RemoteViews.
 */
package com.lanvano.beatport.remoteviews;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.lanvano.beatport.R;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.PlaybackControlBroadcastReceiver;
import com.lanvano.beatport.playback.mediaplayer.ExternalControlManager;

public class MusicNotificationRemoteView extends RemoteViews {
    public MusicNotificationRemoteView(String packageName, int layoutId) {
        super(packageName, layoutId);
    }

    /**
     * Varargs lets one call update several layouts with the same five intents, which are built
     * once before the loop. Null entries are skipped, and sound is only read inside the loop for
     * non-null views.
     */
    public static void updateTheNotifications(Sound sound, Context context, ExternalControlManager.PlaybackAction action, RemoteViews... remoteViews) {
        PendingIntent playNextPendingIntent = PlaybackControlBroadcastReceiver.createNextPendingIntent(context);
        PendingIntent stopPlaybackPendingIntent = PlaybackControlBroadcastReceiver.createStopPendingIntent(context);
        PendingIntent playPreviousPendingIntent = PlaybackControlBroadcastReceiver.createPreviousPendingIntent(context);
        PendingIntent pausePendingIntent = PlaybackControlBroadcastReceiver.createPausePendingIntent(context);
        PendingIntent resumePendingIntent =  PlaybackControlBroadcastReceiver.createPlayPendingIntent(context);

        for (RemoteViews currentViews : remoteViews) {
            if (currentViews != null) {
                currentViews.setTextViewText(android.R.id.text1, sound.getArtistNamesString());
                currentViews.setTextViewText(android.R.id.text2, sound.name);
                currentViews.setTextViewText(R.id.mix_name_text_view, sound.getFormattedMixName(true));
                currentViews.setOnClickPendingIntent(R.id.next_button, playNextPendingIntent);
                currentViews.setOnClickPendingIntent(R.id.previous_button, playPreviousPendingIntent);
                currentViews.setOnClickPendingIntent(android.R.id.closeButton, stopPlaybackPendingIntent);
                // Every action other than PAUSE, null included, leads to the pause icon and pause
                // intent.
                if (action != ExternalControlManager.PlaybackAction.PAUSE) {
                    currentViews.setImageViewResource(R.id.play_pause_button, R.drawable.ic_miniplayer_pause);
                    currentViews.setOnClickPendingIntent(R.id.play_pause_button, pausePendingIntent);
                } else {
                    currentViews.setImageViewResource(R.id.play_pause_button, R.drawable.ic_miniplayer_play);
                    currentViews.setOnClickPendingIntent(R.id.play_pause_button, resumePendingIntent);
                }
            }
        }
    }
}
