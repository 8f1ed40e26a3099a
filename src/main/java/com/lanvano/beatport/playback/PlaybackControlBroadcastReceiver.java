/*
 * Turns media-button key events and this receiver's own notification actions into commands for the
 * playback service. onReceive maps each input to an Intent from PlaybackServiceIntentBuilder and
 * starts the service with it. It logs an analytics event only for next and previous. The static
 * create*PendingIntent methods build broadcasts that come back into onReceive under the short
 * action names, so those names and the branches in onReceive must stay in step. Headset-hook
 * presses take a separate path through startPlaybackDebounced, which uses the static
 * lastPlayTimeMillis to compare one press with the next.
 */
package com.lanvano.beatport.playback;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;

public class PlaybackControlBroadcastReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = PlaybackControlBroadcastReceiver.class.getSimpleName();

    /* Length of time (in millis) beneath which we consider two consecutive key presses to be a "double-click" */
    public static final long DOUBLE_CLICK_THRESHOLD = 400;

    private static final String ACTION_KEY = "action";
    /**
     * The create*PendingIntent methods set these as the Intent action, and onReceive matches them
     * again with equals; renaming only one side sends the broadcast to the unrecognized-action
     * warning.
     */
    private static final String ACTION_PLAY = "play";
    private static final String ACTION_PAUSE = "pause";
    private static final String ACTION_STOP = "stop";
    private static final String ACTION_NEXT = "next";
    private static final String ACTION_PREVIOUS = "previous";

    /**
     * Time of the last headset-hook play/pause toggle. It is static, so it is shared by every
     * instance of this receiver for the life of the process. It starts at zero, so the elapsed
     * time on the first press is far above the threshold and the press counts as single.
     */
    private static long lastPlayTimeMillis = 0;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i(LOG_TAG, "onReceive");
        final String action = intent.getAction();

        Intent playbackIntent = null;
        String trackId = null;
        // These stay null unless a branch fills them: a null playbackIntent means nothing is
        // started, and a null playbackAction means no analytics event is sent.
        AnalyticsManager.PlaybackAction playbackAction = null;

        if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A press delivers both a down and an up event; acting only on ACTION_UP handles each
            // press once, and a broadcast without a key event is ignored.
            if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
                return;
            }

            // Key codes not matched below leave playbackIntent null, so the press is dropped
            // without the warning that unknown actions get.
            int keycode = event.getKeyCode();
            if (keycode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                playbackIntent = PlaybackServiceIntentBuilder.createPlayNextIntent(context);
                playbackAction = AnalyticsManager.PlaybackAction.MediaScreenNext;
                // The track id is looked up at the time of the press and is used only for the
                // analytics event below.
                trackId = BeatportDatabaseProvider.getNextTrackId(context);
            } else if (keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                playbackIntent = PlaybackServiceIntentBuilder.createPlayPreviousIntent(context);
                playbackAction = AnalyticsManager.PlaybackAction.MediaScreenPrevious;
                trackId = BeatportDatabaseProvider.getPreviousTrackId(context);
            } else if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                playbackIntent = PlaybackServiceIntentBuilder.createPlayIntent(context);
            } else if (keycode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                playbackIntent = PlaybackServiceIntentBuilder.createPauseIntent(context);
            } else if (keycode == KeyEvent.KEYCODE_MEDIA_STOP) {
                playbackIntent = PlaybackServiceIntentBuilder.createStopIntent(context);
            } else if(keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                playbackIntent = PlaybackServiceIntentBuilder.createPlayPauseIntent(context);
            } else if(keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                playbackIntent = PlaybackServiceIntentBuilder.createPlayPauseIntent(context);
                startPlaybackDebounced(context, playbackIntent);
                playbackIntent = null; // Null out intent so playback will not be started twice
            }

        } else if (action.equals(ACTION_PLAY)) {
            playbackIntent = PlaybackServiceIntentBuilder.createPlayIntent(context);
        } else if (action.equals(ACTION_PAUSE)) {
            playbackIntent = PlaybackServiceIntentBuilder.createPauseIntent(context);
        } else if (action.equals(ACTION_STOP)) {
            playbackIntent = PlaybackServiceIntentBuilder.createStopIntent(context);
        } else if (action.equals(ACTION_NEXT)) {
            playbackIntent = PlaybackServiceIntentBuilder.createPlayNextIntent(context);
            // Next and previous from notification actions get their own analytics actions,
            // separate from the media-screen ones used for the same commands coming from key
            // events.
            playbackAction = AnalyticsManager.PlaybackAction.NotificationNext;
            trackId = BeatportDatabaseProvider.getNextTrackId(context);
        } else if (action.equals(ACTION_PREVIOUS)) {
            playbackIntent = PlaybackServiceIntentBuilder.createPlayPreviousIntent(context);
            playbackAction = AnalyticsManager.PlaybackAction.NotificationPrevious;
            trackId = BeatportDatabaseProvider.getPreviousTrackId(context);
        } else {
            Log.w(LOG_TAG, "action is unrecognized: " + action);
        }

        if(playbackIntent != null) {
            context.startService(playbackIntent);

            if(playbackAction != null) {
                AnalyticsManager.getInstance().trackPlaySong(AnalyticsManager.DEFAULT_SECTION_TITLE, trackId, playbackAction, null);
            }
        }
    }

    /* Headset hook handling: a single press toggles play/pause, while a second press within
       `DOUBLE_CLICK_THRESHOLD` of the last toggle skips to the next track. */
    private void startPlaybackDebounced(final Context context, Intent playPauseIntent) {
        // Example: the last toggle was at t=1000. A press at 1300 gives 300 < 400, so it skips to
        // the next track without moving the timestamp, and a press at 1390 skips again. A press at
        // 1500 gives 500, toggles play/pause and sets the timestamp to 1500.
        if ((System.currentTimeMillis() - lastPlayTimeMillis) < DOUBLE_CLICK_THRESHOLD) {
            // Double-clicked; skip to the next track
            context.startService(PlaybackServiceIntentBuilder.createPlayNextIntent(context));
        } else {
            // Not a double-click; toggle play/pause
            context.startService(playPauseIntent);
            // Only toggles move the timestamp, so the window is measured from the last toggle, not
            // from the last press.
            lastPlayTimeMillis = System.currentTimeMillis();
        }
    }

    /**
     * Each of these builders names this receiver explicitly with one action, so the broadcast
     * comes back into the matching branch of onReceive.
     */
    public static PendingIntent createPausePendingIntent(Context context) {
        Intent intent = new Intent(context, PlaybackControlBroadcastReceiver.class);
        intent.setAction(ACTION_PAUSE);
        return createBroadcastPendingIntent(context, intent);
    }

    public static PendingIntent createPlayPendingIntent(Context context) {
        Intent intent = new Intent(context, PlaybackControlBroadcastReceiver.class);
        intent.setAction(ACTION_PLAY);
        return createBroadcastPendingIntent(context, intent);
    }

    public static PendingIntent createStopPendingIntent(Context context) {
        Intent intent = new Intent(context, PlaybackControlBroadcastReceiver.class);
        intent.setAction(ACTION_STOP);
        return createBroadcastPendingIntent(context, intent);
    }

    public static PendingIntent createPreviousPendingIntent(Context context) {
        Intent intent = new Intent(context, PlaybackControlBroadcastReceiver.class);
        intent.setAction(ACTION_PREVIOUS);
        return createBroadcastPendingIntent(context, intent);
    }

    public static PendingIntent createNextPendingIntent(Context context) {
        Intent intent = new Intent(context, PlaybackControlBroadcastReceiver.class);
        intent.setAction(ACTION_NEXT);
        return createBroadcastPendingIntent(context, intent);
    }

    private static PendingIntent createBroadcastPendingIntent(Context context, Intent intent){
        // All five use request code 0, so only their different actions keep the PendingIntents
        // apart. FLAG_CANCEL_CURRENT cancels any existing PendingIntent for the same action before
        // making a new one, so one handed out earlier for that action stops working.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
