/*
 * Full-screen player that shows the current track's title, mix name and artists in a custom action
 * bar, and can slide a track-info panel over the queue. While resumed, it registers a content
 * observer on the currently-playing URI; the observer's preparing callback refreshes the action
 * bar, and it is unregistered in onPause. The secondary action bar item pushes a TrackInfoFragment
 * onto the back stack and slides the queue out. onBackPressed pops the panel and slides the queue
 * back in. mCurrentSound holds the last track shown and is what the info panel receives.
 */
package com.lanvano.beatport.playback;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.markushi.ui.action.BackAction;
import at.markushi.ui.action.CloseAction;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.storage.observers.NowPlayingObserver;
import com.lanvano.beatport.widgets.ActionBarTitleView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FullPlayerActivity extends BaseActivity {

    private static final String TAG = FullPlayerActivity.class.getSimpleName();
    /**
     * Last track shown by updateTrackInfo; it stays null until the first track arrives, so the
     * info panel can receive a null track.
     */
    private Sound mCurrentSound;
    public ActionBarTitleView mCustomActionBarView;
    private boolean isExiting = false;
    private boolean mIsActionBarVisible = false;
    private View mQueueView;
    /**
     * Created anew on each resume and unregistered on pause, so one observer instance is
     * registered at a time.
     */
    private ContentObserver mObserver;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
        // in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_player);
        // Keeps the queue fragment's root view, whose list and top player the animate methods
        // slide sideways. The layout must declare a fragment with this id, or this line throws.
        mQueueView = getSupportFragmentManager().findFragmentById(R.id.queue_fragment).getView();

        initActionBarCustomView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register observer.
        mObserver = new FullPlayerActivityNowPlayingObserver(this);
        // With notifyForDescendants false, only changes to this exact URI reach the observer.
        getContentResolver().registerContentObserver(BeatportDatabaseProvider.Uris.CURRENTLY_PLAYING_SONG, false, mObserver);

        // Update player.
        Sound sound = PlaybackService.getCurrentTrack(this);
        if (sound != null) {
            updateTrackInfo(sound);
        }
    }

    @Override
    protected void onPause() {
        // Unregister observer.
        getContentResolver().unregisterContentObserver(mObserver);

        super.onPause();
    }

    /**
     * Adds the custom title view to the action bar container and wires its two buttons: the
     * navigation button acts like back, and the secondary item opens the track-info panel.
     */
    private void initActionBarCustomView() {
        mCustomActionBarView = new ActionBarTitleView(this);
        ViewGroup view = (ViewGroup)findViewById(R.id.action_bar_container);
        view.addView(mCustomActionBarView);

        setupActionBarForPlayer(false);
        mCustomActionBarView.setOnNavigationButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCustomActionBarView.setOnSecondaryItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the navigation icon to a back arrow, matching what onBackPressed
                // restores while the back stack is non-empty.
                mCustomActionBarView.setAction(new BackAction(), true);

                FragmentManager fm = getSupportFragmentManager();
                Bundle bundle = new Bundle();
                // The panel reads the track under the "track" key; this is null if no track has
                // been shown yet.
                bundle.putSerializable("track", mCurrentSound);
                TrackInfoFragment fragment = new TrackInfoFragment();
                fragment.setArguments(bundle);

                animatePlayerOut();
                // The panel is added on top of the queue container rather than replacing it, and
                // addToBackStack lets onBackPressed pop it. The four animations are enter, exit,
                // pop-enter and pop-exit.
                fm.beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                                                          R.anim.slide_in_from_left, R.anim.slide_out_to_right).
                        addToBackStack(null).add(R.id.queue_fragment, fragment).
                        commit();
            }
        });

        // Titles start empty until updateTrackInfo fills them.
        mCustomActionBarView.setFirstTitle("");
        mCustomActionBarView.setSecondTitle("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the track's title, mix name and artists in the action bar.
     *
     * @param sound the track to show
     */

    private void updateTrackInfo(Sound sound) {

        mCurrentSound = sound;

        mCustomActionBarView.setFirstTitle(sound.name);
        TextView remixTextView = (TextView)mCustomActionBarView.findViewById(R.id.remix_text_view);
        remixTextView.setText(sound.getFormattedMixName(true));
        mCustomActionBarView.setFirstSubtitle(sound.getArtistNamesString());
    }

    private void setupActionBarForQueue() {
        setupActionBar(ActionBarTitleView.BackButtonDirection.left, true);
    }

    private void setupActionBarForPlayer(boolean animate) {
        setupActionBar(ActionBarTitleView.BackButtonDirection.down, animate);
    }

    /**
     * Restores the close icon, re-enables the navigation button and invalidates the options menu
     * so it is rebuilt.
     */
    private void setupActionBar(ActionBarTitleView.BackButtonDirection direction, boolean animate) {

        mCustomActionBarView.setAction(new CloseAction(), animate);
        mCustomActionBarView.setNavigationButtonEnabled(true);
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "Back stack count " + getSupportFragmentManager().getBackStackEntryCount());
        // A stacked panel is popped synchronously, so the count checked just below already
        // reflects the pop; with an empty stack, the activity's default back handling runs.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
        // Restore action bar
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Still inside a stacked panel, so keep the back arrow.
            mCustomActionBarView.setAction(new BackAction(), true);
        } else {
            // Back at the player view: show the close icon and slide the queue and top player back
            // into place.
            mCustomActionBarView.setAction(new CloseAction(), true);
            animatePlayerBackIn();
        }

        // When back finished the activity, this sets the closing transition to a fade plus a slide
        // down to the bottom.
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_to_bottom);
    }

    /**
     * Reverses animatePlayerOut over the same 400 ms: the translation returns to 0, the secondary
     * item is re-enabled and scaled back to full size, and the first title is shown again.
     */
    private void animatePlayerBackIn() {
        // Restore queue and top player
        View list = mQueueView.findViewById(android.R.id.list);
        View topPlayer = mQueueView.findViewById(R.id.full_player_fragment);
        list.animate().translationX(0).setDuration(400).start();
        topPlayer.animate().translationX(0).setDuration(400).start();

        // Enable and show action bar second item
        View secondaryItemView = mCustomActionBarView.getSecondaryItemView();
        secondaryItemView.setEnabled(true);
        secondaryItemView.animate().scaleX(1).scaleY(1).setDuration(400).start();
        mCustomActionBarView.showFirst();
    }

    private void animatePlayerOut() {
        // Hide queue and top player
        View list = mQueueView.findViewById(android.R.id.list);
        View topPlayer = mQueueView.findViewById(R.id.full_player_fragment);
        // Translating by the negative queue width moves the views fully off the left edge; for
        // example, a 1080-pixel-wide queue view ends at translationX -1080.
        list.animate().translationX(-mQueueView.getWidth()).setDuration(400).start();
        topPlayer.animate().translationX(-mQueueView.getWidth()).setDuration(400).start();

        // Disable and hide action bar second item
        View secondaryItemView = mCustomActionBarView.getSecondaryItemView();
        // The secondary item is disabled as well as shrunk, so it cannot be tapped while the panel
        // is open, which would add a second panel.
        secondaryItemView.setEnabled(false);
        secondaryItemView.animate().scaleX(0).scaleY(0).setDuration(400).start();
        // Switches to the second title; animatePlayerBackIn switches back with showFirst.
        mCustomActionBarView.showSecond();
    }

    /**
     * Forwards only the preparing notification to updateTrackInfo, so the action bar changes when
     * a new track starts preparing; play, pause, stop and playtime events are ignored. The Handler
     * binds to the thread that constructs the observer, here the main thread during onResume.
     */
    private class FullPlayerActivityNowPlayingObserver extends NowPlayingObserver {

        public FullPlayerActivityNowPlayingObserver(Context context) {
            super(context, new Handler());
        }

        @Override
        protected void trackStartedPreparing(Sound sound) {
            updateTrackInfo(sound);
        }

        @Override
        protected void trackStartedPlaying(Sound playingSound) {
        }

        @Override
        protected void trackPaused(Sound pausedSound) {
        }

        @Override
        protected void noTracksPlaying() {
        }

        @Override
        protected void playtimeUpdated(int playtimeMilli) {
        }
    }
}
