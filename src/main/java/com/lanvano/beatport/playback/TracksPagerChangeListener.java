/*
 * Turns user swipes of the track pager into playback changes. onPageScrollStateChanged tracks
 * whether the current scroll began as a drag, and only in that case does onPageSelected, on a
 * background thread, ask the playback service to play the track at the new page and record the
 * swipe direction for analytics.
 */
package com.lanvano.beatport.playback;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;

public class TracksPagerChangeListener implements ViewPager.OnPageChangeListener {

    private final Activity activity;

    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * True from the point a drag turns into a settle until that settle reaches idle. A settle
     * without a preceding drag, such as a programmatic page change, leaves it false, so no
     * playback starts.
     */
    private boolean isDragging = false;

    private static final String logTag = TracksPagerChangeListener.class.getSimpleName();

    public TracksPagerChangeListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        if (isDragging) {
            // Each selection starts a new thread that runs the service index lookup and the
            // database read off the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int currentTrackIndex = PlaybackService.getCurrentTrackIndex(activity);
                    Log.i(logTag, "onPageSelected: pager at " + position + ", player at " + currentTrackIndex);

                    // Skipping an index that matches the player keeps the player from restarting
                    // the track it is already on.
                    if (position >= 0 && currentTrackIndex != position) {
                        Sound changedTrack = BeatportDatabaseProvider.getTrackAtPosition(activity, position);

                        if (changedTrack != null) {
                            Intent playIntent = PlaybackServiceIntentBuilder
                                    .createPlayIntent(activity, String.valueOf(changedTrack.id));
                            activity.startService(playIntent);

                            // The direction compares the pager and player indices: pager 4 with
                            // player 3 records SwipeNext, and pager 2 with player 3 records
                            // SwipePrevious.
                            AnalyticsManager.PlaybackAction playbackAction = (position > currentTrackIndex) ?
                                    AnalyticsManager.PlaybackAction.SwipeNext :
                                    AnalyticsManager.PlaybackAction.SwipePrevious;
                            AnalyticsManager.getInstance().trackPlaySong(AnalyticsManager.DEFAULT_SECTION_TITLE,
                                    changedTrack.id,
                                    playbackAction,
                                    activity);
                        }
                    } else {
                        Log.i(logTag, "current player index is invalid or the same as pager index, will not allow pager to change track");
                    }
                }
            }).start();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (scrollState == ViewPager.SCROLL_STATE_DRAGGING &&
                state == ViewPager.SCROLL_STATE_SETTLING) {
            isDragging = true;
        }
        else if (scrollState == ViewPager.SCROLL_STATE_SETTLING &&
                state == ViewPager.SCROLL_STATE_IDLE) {
            isDragging = false;
        }

        // The previous state is kept so the next call can detect the drag-to-settle and
        // settle-to-idle transitions.
        this.scrollState = state;
    }

}
