/*
 * A MediaPlayer subclass that tracks whether it is prepared or preparing, and that looks up a
 * Sound's stream URL on one background thread before preparing asynchronously. It registers itself
 * as the base player's error and prepared listener, updates its flags in those callbacks, and then
 * forwards them to listeners set through its own setters. The stop, reset and release overrides
 * clear the flags, and release also shuts the executor down so that a queued setSound task makes
 * no more player calls. A pause that arrives before playback has started is recorded, and
 * startOrPause then declines to start.
 */
package com.lanvano.beatport.playback;

import android.media.MediaPlayer;

import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Sound;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BeatportMediaPlayer extends MediaPlayer implements OnErrorListener, OnPreparedListener {
    private static final String TAG = BeatportMediaPlayer.class.getSimpleName();

    /**
     * Custom "what" code passed to the error listener when setSound cannot set the data source or
     * start preparing.
     */
    public static final int MEDIA_PREPARE_FROM_SOUND_ERROR = 8000;

    /**
     * Assigned before setDataSource runs, so getTrackUrl reports the last URL handed to
     * setTrackUrl even if setDataSource threw.
     */
    private String mTrackUrl = "";
    /**
     * Atomic because the setSound task writes these flags on the executor thread, while callers
     * and player callbacks write and read them on other threads.
     */
    private AtomicBoolean isPrepared = new AtomicBoolean(false);
    private AtomicBoolean isPreparing = new AtomicBoolean(false);
    /**
     * Set by pause when nothing is playing and read by startOrPause. It is cleared only by
     * setSound and reset.
     */
    private boolean shouldPauseOnPrepared = false;

    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;

    /**
     * Single thread, so setSound requests resolve and prepare one at a time in the order they were
     * submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public BeatportMediaPlayer() {
        super();
        // The base callbacks land in this class's onError and onPrepared. The overridden setters
        // below store the caller's listener instead of replacing this one.
        super.setOnErrorListener(this);
        super.setOnPreparedListener(this);
    }

    public void setTrackUrl(String trackUrl) throws IOException {
        mTrackUrl = trackUrl;
        setDataSource(mTrackUrl);
    }

    public void setSound(final Sound sound, final NetworkManager networkManager) {
        // Cleared on the caller's thread before the task is queued, so a pause requested for the
        // previous sound does not block startOrPause for this one.
        shouldPauseOnPrepared = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                isPreparing.set(true);
                String streamUrl = "";
                try {
                    // If any of the caught exceptions is thrown, streamUrl keeps its initial value
                    // and execution still continues to setTrackUrl.
                    streamUrl = networkManager.getStreamUrl(sound);
                } catch (IOException | NetworkException | AccessManager.AccessException e) {}

                try {
                    // Both checks skip player calls once release has shut the executor down. The
                    // second check covers a release that happens while setDataSource is running.
                    if (!executor.isShutdown()) {
                        setTrackUrl(streamUrl);
                        if(!executor.isShutdown()) {
                            prepareAsync();
                        }
                    }
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Issue playingTrack " + e);
                    // Report the failure through the regular error listener with a custom error code
                    onError(BeatportMediaPlayer.this, MEDIA_PREPARE_FROM_SOUND_ERROR, 0);
                }
            }
        });
    }

    @Override
    public void pause() throws IllegalStateException {
        // When nothing is playing, for example while still preparing, only the request is
        // recorded.
        if (isPlaying()) {
            super.pause();
        } else {
            shouldPauseOnPrepared = true;
        }
    }

    /**
     * Returns true if it started playback, or false if a pause is pending. It does not clear the
     * pending pause.
     */
    public boolean startOrPause() {
        if (!shouldPauseOnPrepared) {
            super.start();
            return true;
        }
        return false;
    }

    public boolean isPrepared() {
        return isPrepared.get();
    }

    public boolean isPreparing() {
        return isPreparing.get();
    }

    public boolean shouldPauseOnPrepared() {
        return shouldPauseOnPrepared;
    }

    public String getTrackUrl() {
        return mTrackUrl;
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        // The finally block clears the preparing flag whether super.prepare succeeds or throws.
        // isPrepared is set only on success.
        isPreparing.set(true);
        try {
            super.prepare();
            isPrepared.set(true);
        }
        finally {
            isPreparing.set(false);
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Cleared first so that an earlier prepared state is not reported during the new
        // preparation. onPrepared or onError later resets isPreparing.
        isPrepared.set(false);
        isPreparing.set(true);
        super.prepareAsync();
    }

    @Override
    public void stop() throws IllegalStateException {
        isPrepared.set(false);
        isPreparing.set(false);
        super.stop();
    }

    @Override
    public void release() {
        isPrepared.set(false);
        isPreparing.set(false);
        // shutdownNow interrupts queued setSound work and makes isShutdown return true for its
        // checks.
        executor.shutdownNow();
        super.release();
    }

    @Override
    public void reset() throws IllegalStateException {
        isPrepared.set(false);
        isPreparing.set(false);
        // Unlike stop and release, reset also drops a pending pause request.
        shouldPauseOnPrepared = false;
        super.reset();
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        // Only stored here; the base player keeps calling this instance, which then forwards.
        mOnErrorListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isPrepared.set(false);
        isPreparing.set(false);

        // Without a listener it returns false, which the framework treats as an unhandled error.
        return mOnErrorListener != null ? mOnErrorListener.onError(mp, what, extra) : false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared.set(true);
        isPreparing.set(false);

        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mp);
        }
    }
}
