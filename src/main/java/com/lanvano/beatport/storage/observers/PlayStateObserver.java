/*
 * Maps the database play state to an ExternalControlManager action and forwards it whenever the
 * action or the current track id differs from what was last forwarded. onChange runs on the
 * caller-supplied handler and calls the control manager directly on that thread. Both
 * last-reported fields start null, so the first onChange always forwards.
 */
package com.lanvano.beatport.storage.observers;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.mediaplayer.ExternalControlManager;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.storage.BeatportDatabaseProvider.TrackPlayingState;

public class PlayStateObserver extends ContentObserver {
    private static final String logTag = PlayStateObserver.class.getSimpleName();

    Context context;
    String lastReportedSoundId;
    ExternalControlManager.PlaybackAction lastReportedAction;
    ExternalControlManager controlManager;

    public PlayStateObserver(Context context, Handler handler, ExternalControlManager controlManager) {
        super(handler);
        this.context = context;
        this.controlManager = controlManager;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);


        TrackPlayingState playState = BeatportDatabaseProvider.getCurrentTrackState(context);
        String lastTrackId = BeatportDatabaseProvider.getCurrentTrackId(context);

        if (lastTrackId == null) {
            lastTrackId = "";
        }

        // STOP is the fallback for a state that none of the cases matches.
        ExternalControlManager.PlaybackAction action = ExternalControlManager.PlaybackAction.STOP;
        switch (playState) {
            case PREPARING:
                action = ExternalControlManager.PlaybackAction.PREPARE;
                break;
            case PLAYING:
                action = ExternalControlManager.PlaybackAction.PLAY;
                break;
            case PAUSED:
                action = ExternalControlManager.PlaybackAction.PAUSE;
                break;
            case STOPPED:
                action = ExternalControlManager.PlaybackAction.STOP;
                break;
        }

        boolean actionChanged = action != lastReportedAction;
        // A null id was already turned into "", so equals has a non-null receiver here;
        // lastReportedSoundId is null only before the first forward, which counts as a change.
        boolean soundIdChanged = !lastTrackId.equals(lastReportedSoundId);

        if (actionChanged || soundIdChanged) {
            lastReportedAction = action;
            lastReportedSoundId = lastTrackId;


            Sound track = BeatportDatabaseProvider.getCurrentTrack(context);

            // Example: going from PAUSED to PLAYING with the same id sends only
            // handlePlaybackAction(PLAY, track); a new id while playing sends PLAY and then
            // handleCurrentTrackChanged.
            controlManager.handlePlaybackAction(action, track);

            if (soundIdChanged) {
                controlManager.handleCurrentTrackChanged(track);
            }

        }
    }

    /**
     * Returns the last action forwarded, not a TrackPlayingState; null before the first forward.
     */
    public ExternalControlManager.PlaybackAction getLastReportedState() {
        return lastReportedAction;
    }

    public String getLastReportedSoundId() {
        return lastReportedSoundId;
    }
}
