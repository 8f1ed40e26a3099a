/*
 * Sends playback commands to the playback service and keeps a subclass's player views in step with
 * now-playing events. Play, pause, play/pause, restart, previous and next each build an intent
 * with PlaybackServiceIntentBuilder and pass it to startService on the host activity. A listener
 * is subscribed to the activity's NowPlayingObserver in onResume and removed in onPause, so
 * event-driven updates arrive only while the fragment is resumed. updateViews pulls the current
 * track and playtime from PlaybackService once and calls the abstract handle hooks without
 * animation; the listener calls the same hooks with animation as events arrive.
 */
package com.lanvano.beatport.playback.playerfragments;

import android.app.Activity;
import android.os.Bundle;

import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.base.BaseFragment;
import com.lanvano.beatport.intents.ShareIntent;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.PlaybackService;
import com.lanvano.beatport.playback.PlaybackServiceIntentBuilder;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.storage.observers.NowPlayingObserver;

/**
 * Base class for fragments that show and control playback.
 */
public abstract class PlayerFragment extends BaseFragment {

    private final static String TAG = PlayerFragment.class.getSimpleName();
    private static final String BASE_SHARE_URL = "http://share.example/s/";

    /**
     * Kept in a field so that onPause unsubscribes exactly the instance that onResume subscribed.
     */
    private NowPlayingObserver.NowPlayingListener nowPlayingListener;

    /**
     * Set to true by the preparing and playing events and to false by the paused and stopped
     * events, so buffering already counts as playing.
     */
    protected boolean mIsPlaying;
    private long currentPlaytime = 0;
    private boolean hearted;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            // A fresh listener is made on every resume and replaces the field; the previous one
            // was already removed in the matching onPause.
            nowPlayingListener = new PlayerNowPlayingListener();
            getBaseActivity().getNowPlayingObserver().subscribe(nowPlayingListener);
        }
    }

    @Override
    public void onPause() {
        // Skips the unsubscribe when no listener was ever created, which happens if no resume ran
        // while an activity was attached.
        if(nowPlayingListener != null && getActivity() != null) {
            getBaseActivity().getNowPlayingObserver().unsubscribe(nowPlayingListener);
        }
        super.onPause();
    }

    protected void playAudio() {
        getActivity().startService(PlaybackServiceIntentBuilder.createPlayIntent(getActivity()));
    }

    protected void pauseAudio() {
        getActivity().startService(PlaybackServiceIntentBuilder.createPauseIntent(getActivity()));
    }

    protected void playPauseAudio() {
        getActivity().startService(PlaybackServiceIntentBuilder.createPlayPauseIntent(getActivity()));
    }

    /**
     * Records the press as a heart (true) in analytics before handing the current track to the
     * application's hearting manager; unheartTrack mirrors this with false.
     */
    protected void heartTrack() {
        hearted = true;
        AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Player, true, getActivity());
        getBeatportApplication().getSoundHeartingManager().heart(getCurrentTrack());
    }

    protected void unheartTrack() {
        hearted = false;
        AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Player, false, getActivity());
        getBeatportApplication().getSoundHeartingManager().unheart(getCurrentTrack());
    }

    protected void previousPressed() {
        goToPreviousTrack();
    }

    protected void nextPressed() {
        goToNextTrack();
    }

    protected void restartTrack() {
        // A restart is sent as a seek to position 0 rather than as a new play request.
        getActivity().startService(PlaybackServiceIntentBuilder.createSeekIntent(getActivity(), 0));
    }
    protected void goToPreviousTrack() {
        getActivity().startService(PlaybackServiceIntentBuilder.createPlayPreviousIntent(getActivity()));
    }

    protected void goToNextTrack() {
        getActivity().startService(PlaybackServiceIntentBuilder.createPlayNextIntent(getActivity()));
    }

    protected void sharePlayingTrack() {
        ShareIntent.shareSound(getCurrentTrack(), getActivity());
    }

    /**
     * Asks PlaybackService for the track, using the activity as context; updateViews treats a null
     * result as nothing playing.
     */
    protected Sound getCurrentTrack() {
        return PlaybackService.getCurrentTrack(getActivity());
    }

    /**
     * Update player layout from the current track, its play state and the current playtime.
     */
    protected void updateViews() {
        Sound currentTrack = getCurrentTrack();
        // With no current track, only handleNoTracksPlaying runs, and no play state or playtime is
        // pushed.
        if (currentTrack == null) {
            handleNoTracksPlaying();
        } else {
            // The track is drawn before its play state and playtime, so the state hooks can rely
            // on the track already being shown.
            handleTrackChanged(currentTrack, false);

            // The stored state string is compared with enum names: PLAYING and PREPARING get their
            // own hooks, and every other value, for example STOPPED, is drawn as paused.
            String playState = currentTrack.playState;
            if (playState.equals(BeatportDatabaseProvider.TrackPlayingState.PLAYING.name())) {
                handleCurrentTrackPlaying(false);
            } else if (playState.equals(BeatportDatabaseProvider.TrackPlayingState.PREPARING.name())) {
                handleCurrentTrackPreparing(false);
            } else {
                handleCurrentTrackPaused(false);
            }
            // The playtime is read from the service here rather than from the value cached by the
            // listener.
            handleCurrentPlaytime(PlaybackService.getCurrentPlaytime(getActivity()));
        }

    }

    protected abstract void handleTrackChanged(Sound track, boolean withAnimation);

    protected abstract void handleCurrentPlaytime(long currentPlaytime);

    protected abstract void handleNoTracksPlaying();

    protected abstract void handleCurrentTrackPaused(boolean withAnimation);

    protected abstract void handleCurrentTrackPlaying(boolean withAnimation);

    protected abstract void handleCurrentTrackPreparing(boolean withAnimation);

    /**
     * Each callback updates the fragment's state first and touches views only while an activity is
     * attached, so state stays current even when the view update is skipped.
     */
    public class PlayerNowPlayingListener implements NowPlayingObserver.NowPlayingListener {

        protected PlayerNowPlayingListener() {
        }

        @Override
        public void trackChanged(Sound track) {
            if (getActivity() != null) { // If activity is null, don't update the view.
                handleTrackChanged(track, true);
            }
        }

        @Override
        public void playtimeChanged(long playtime) {
            // Cached even when detached, so the value is not lost if no activity is attached at
            // this moment.
            currentPlaytime = playtime;
            if (getActivity() != null) { // If activity is null, don't update the view.
                handleCurrentPlaytime(currentPlaytime);
            }
        }

        @Override
        public void trackPreparing() {
            mIsPlaying = true;
            if (getActivity() != null) { // If activity is null, don't update the view.
                handleCurrentTrackPreparing(true);
            }
        }

        @Override
        public void trackPlaying() {
            mIsPlaying = true;
            if (getActivity() != null) { // If activity is null, don't update the view.
                handleCurrentTrackPlaying(true);
            }
        }

        @Override
        public void trackPaused() {
            mIsPlaying = false;
            if (getActivity() != null) { // If activity is null, don't update the view.
                handleCurrentTrackPaused(true);
            }
        }

        @Override
        public void playerStopped() {
            mIsPlaying = false;
            if (getActivity() != null) { // If activity is null, don't update the view.
                handleNoTracksPlaying();
            }
        }
    }
}
