/*
 * Turns database change notifications into now-playing events for listeners: track changed, play
 * state changed and playtime changed. onChange runs on the observer's own handler thread, reads
 * the current state, track id and playtime from BeatportDatabaseProvider, compares each with the
 * last value it reported and posts only the differences to the UI thread. The track check runs
 * first because a failed track lookup downgrades the state to STOPPED, and that downgraded state
 * is what the state dispatch compares and sends. Listeners are weak keys, so one no longer
 * referenced elsewhere drops out without unsubscribe.
 */
package com.lanvano.beatport.storage.observers;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.CheckResult;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.PlaybackService;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.storage.BeatportDatabaseProvider.TrackPlayingState;
import com.lanvano.beatport.utils.ThreadUtils;

import hugo.weaving.DebugLog;

import java.util.WeakHashMap;

/**
 * Observes the database for changes related to the 'now playing' item and listens
 * for changes in playtime.
 */
public final class NowPlayingObserver extends ContentObserver {
    private static final String logTag = NowPlayingObserver.class.getSimpleName();
    /**
     * Each call starts a new HandlerThread whose looper keeps running, so every observer built
     * with it gets its own background thread for onChange.
     */
    public static Handler createObserverHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    private Context context;
    private String lastReportedId;
    private TrackPlayingState lastReportedState;
    /**
     * Starts at -1 so the first onChange reports any real playtime; for example, a playtime of 0
     * differs from -1 and is sent.
     */
    private long lastReportedPlaytime = -1;
    /**
     * Values are unused and only the keys matter; a duplicate subscribe keeps a single entry, so
     * each listener is called once per event.
     */
    private WeakHashMap<NowPlayingListener, Object> listeners = new WeakHashMap<>();

    public NowPlayingObserver(Context context) {
        super(createObserverHandler("NowPlayingObserver"));
        this.context = context;
        // preemptively snapshot state
        lastReportedId = BeatportDatabaseProvider.getCurrentTrackId(context);
        lastReportedState = BeatportDatabaseProvider.getCurrentTrackState(context);
    }

    @Override
    @DebugLog
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        TrackPlayingState currentPlayingState = BeatportDatabaseProvider.getCurrentTrackState(context);
        String currentTrackId = BeatportDatabaseProvider.getCurrentTrackId(context);
        // Null becomes "" so the equals check in reportTrackChange has a non-null receiver and ""
        // stands for no track; a null snapshot from the constructor still counts as different from
        // "".
        if (currentTrackId == null) {
            currentTrackId = "";
        }

        // The returned state replaces the one read. Example: the id changes to "42" while PLAYING
        // but getCurrentTrack returns null, so the state becomes STOPPED and listeners get
        // playerStopped, if STOPPED was not already reported, instead of trackPlaying.
        currentPlayingState = reportTrackChange(currentPlayingState, currentTrackId);
        dispatchStateChange(currentPlayingState);
        dispatchPlaytimeChange();
    }

    @CheckResult
    private TrackPlayingState reportTrackChange(TrackPlayingState currentPlayingState, final String trackId) {
        if (!trackId.equals(lastReportedId)) {
            String oldTrackId = lastReportedId;
            // The id is recorded even when no trackChanged is sent, so a failed lookup is not
            // retried for the same id. While stopped no trackChanged is sent and only "no track"
            // is recorded, so a track that was read as stopped is still reported once it plays.
            if (currentPlayingState != TrackPlayingState.STOPPED || trackId.isEmpty()) {
                lastReportedId = trackId;
            }
            if (currentPlayingState != TrackPlayingState.STOPPED) {
                final Sound track = PlaybackService.getCurrentTrack(context);
                if (track != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (NowPlayingListener listener : listeners.keySet()) {
                                listener.trackChanged(track);
                            }
                        }
                    });
                } else {
                    Crashlytics.logException(new Exception("TrackChanged was null trackID:" + trackId + " playingState:" + currentPlayingState + " oldTrackId:" + oldTrackId + " lastReportedState:" + lastReportedState));
                    currentPlayingState = TrackPlayingState.STOPPED;
                }
            }
        }
        return currentPlayingState;
    }

    private void dispatchStateChange(final TrackPlayingState state) {
        // lastReportedState is updated here on the observer thread before the UI runnable runs, so
        // a second onChange with the same state before then does not post a duplicate.
        if (state != lastReportedState) {
            lastReportedState = state;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A state outside these four cases posts nothing.
                    switch (state) {
                        case PREPARING:
                            for (NowPlayingListener listener : listeners.keySet()) {
                                listener.trackPreparing();
                            }
                            break;
                        case PLAYING:
                            for (NowPlayingListener listener : listeners.keySet()) {
                                listener.trackPlaying();
                            }
                            break;
                        case PAUSED:
                            for (NowPlayingListener listener : listeners.keySet()) {
                                listener.trackPaused();
                            }
                            break;
                        case STOPPED:
                            for (NowPlayingListener listener : listeners.keySet()) {
                                listener.playerStopped();
                            }
                            break;
                    }
                }
            });
        }
    }

    private void dispatchPlaytimeChange() {
        // Playtime is read on every onChange, even when the id and state are unchanged, so
        // playtime-only updates still reach listeners.
        final long playtime = BeatportDatabaseProvider.getCurrentPlaytime(context);
        if (lastReportedPlaytime != playtime) {
            lastReportedPlaytime = playtime;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (NowPlayingListener listener : listeners.keySet()) {
                        listener.playtimeChanged(playtime);
                    }
                }
            });
        }
    }

    public void subscribe(NowPlayingListener listener) {
        listeners.put(listener, null);
    }

    public void unsubscribe(NowPlayingListener listener) {
        listeners.remove(listener);
    }

    /**
     * Removes all listeners.  !!!Warning -- removed listeners will no longer receive notifications thereafter.
     */
    public void clearAllListeners() {
        listeners.clear();
    }

    @Nullable
    public String getLastReportedId() {
        return lastReportedId;
    }

    @Nullable
    public TrackPlayingState getLastReportedState() {
        return lastReportedState;
    }

    /**
     * From this class every callback runs on the UI thread through ThreadUtils.runOnUiThread, not
     * on the observer's handler thread.
     */
    public interface NowPlayingListener {
        void trackChanged(Sound track);
        void trackPreparing();
        void trackPlaying();
        void trackPaused();
        void playerStopped();
        void playtimeChanged(long playtime);
    }
}
