/*
 * Compact player bar that shows the current track's name and artists, a play or pause button, and
 * a progress or buffering bar; tapping it opens the full player. It overrides PlayerFragment hooks
 * for the playing, preparing, paused, no-track and playtime states. Each track hook sets the bar
 * visibilities and then hands off to handleCurrentTrack for the text, buttons and slide-in. The
 * bar hides when nothing plays and animates up into view when a track appears again.
 */
package com.lanvano.beatport.playback;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.lanvano.beatport.R;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.HeroAnimationItem;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.playerfragments.PlayerFragment;
import com.lanvano.beatport.utils.RippleView;

public class MiniPlayerFragment extends PlayerFragment {
    private static final String TAG = MiniPlayerFragment.class.getSimpleName();

    @InjectView(R.id.play_pause_button)
    ImageView mPlayButton;

    @InjectView(R.id.pause_button)
    ImageView mPauseButton;

    @InjectView(R.id.song_name) @Optional
    TextView mSongNameTextView;

    @InjectView(R.id.artist_names) @Optional
    TextView mArtistNamesTextView;

    @InjectView(R.id.track_progress_bar) @Optional
    ProgressBar mProgressBar;

    @InjectView(R.id.track_buffer_bar) @Optional
    ProgressBar mBufferBar;

    /**
     * Root view of the bar, set in onCreateView and used for visibility, animation and the tap
     * handler.
     */
    RippleView mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself. The layout's root must be a RippleView, or the cast fails.
        mView = (RippleView) getActivity().getLayoutInflater().inflate(R.layout.fragment_mini_player, container, false);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Done here, after onCreateView has set mView, because the tap listener is attached to it.
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateViews();
    }

    @OnClick(R.id.play_pause_button) void onPlayPressed() {
        playAudio();
    }

    @OnClick(R.id.pause_button) void onPausePressed() {
        pauseAudio();
    }

    private void setupViews() {
        // A tap anywhere on the bar opens the full player.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullPlayer();
            }
        }, true);
    }

    private void showFullPlayer() {
        // Setup intent and transitions
        Intent subActivity = new Intent(getActivity(), FullPlayerActivity.class);

        // Title and artist views travel as extras under the keys "titleTextView" and
        // "artistTextView", which the started activity must use to read them; both views are
        // optional bindings.
        HeroAnimationItem TrackTitleHero = new HeroAnimationItem(mSongNameTextView);
        subActivity.putExtra("titleTextView", TrackTitleHero);

        HeroAnimationItem ArtistHeroItem = new HeroAnimationItem(mArtistNamesTextView);
        subActivity.putExtra("artistTextView", ArtistHeroItem);

        // Fetch the mini player's Y position
        int[] screenLocation = new int[2];
        mView.getLocationOnScreen(screenLocation);
        int mini_play_height = getActivity().getResources().getDimensionPixelSize(R.dimen.mini_player_height);
        // startPositionY is the content height minus the bar height, which is the top edge of a
        // bar docked at the bottom; for example, 1800 px of content and a 168 px bar give 1632.
        subActivity.putExtra("startPositionY", getActivity().getWindow().findViewById(android.R.id.content).getHeight() - mini_play_height);

        startActivity(subActivity);
        // Zero for both animations suppresses the default activity transition.
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Shared by the playing, preparing and paused hooks. A non-null track fills the text, slides
     * the bar in if hidden, and shows exactly one of the two buttons: play when paused, pause
     * otherwise. A null track leaves everything unchanged.
     */
    private void handleCurrentTrack(Sound sound, boolean isPaused) {
        Log.i(TAG, "handleCurrentTrack");
        if (sound != null) {
            mSongNameTextView.setText(sound.name);
            mArtistNamesTextView.setText(sound.getArtistNamesString());

            animateToVisible();

            if (isPaused) {
                mPlayButton.setVisibility(View.VISIBLE);
                mPauseButton.setVisibility(View.GONE);
            } else {
                mPlayButton.setVisibility(View.GONE);
                mPauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void animateToVisible() {
        // Runs only while the bar is hidden, so repeated updates do not restart the slide-in.
        if (mView.getVisibility() != View.VISIBLE) {
            mView.setAlpha(0.f);
            // Starts one bar height below its resting place and fully transparent, then
            // decelerates over 300 ms to translation 0 and alpha 1.
            mView.setTranslationY(getResources().getDimensionPixelSize(R.dimen.mini_player_height));
            mView.setVisibility(View.VISIBLE);
            mView.animate().setDuration(300).translationY(0).alpha(1).setInterpolator(new DecelerateInterpolator());
        }
    }

    @Override
    protected void handleCurrentPlaytime(int playtimeMilli) {
        // Playtime is used as-is, so it must be in the same unit as the duration the playing and
        // paused hooks set as max.
        mProgressBar.setProgress(playtimeMilli);
    }

    @Override
    protected void handleCurrentTrackPlaying(Sound playingSound, boolean fromObserver) {
        // The max is set from the track's duration before the bar is shown, so progress values map
        // onto the track's length.
        mProgressBar.setMax(playingSound.duration);
        mProgressBar.setVisibility(View.VISIBLE);
        mBufferBar.setVisibility(View.GONE);

        handleCurrentTrack(playingSound, false);
    }

    @Override
    protected void handleCurrentTrackPreparing(Sound preparingSound, boolean animating, boolean fromObserver) {
        // While preparing, the buffer bar replaces the progress bar, and isPaused false makes the
        // pause button visible.
        mProgressBar.setVisibility(View.GONE);
        mBufferBar.setVisibility(View.VISIBLE);

        handleCurrentTrack(preparingSound, false);
    }

    @Override
    protected void handleCurrentTrackPaused(Sound pausedSound, boolean fromObserver) {
        mProgressBar.setMax(pausedSound.duration);
        mProgressBar.setVisibility(View.VISIBLE);
        mBufferBar.setVisibility(View.GONE);

        handleCurrentTrack(pausedSound, true);
    }

    @Override
    protected void handleNoTracksPlaying() {
        // With no track, reset the buttons and text and hide the whole bar; animateToVisible
        // slides it back in once a track arrives.
        mPlayButton.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.GONE);
        mSongNameTextView.setText("");
        mArtistNamesTextView.setText("");
        mProgressBar.setVisibility(View.GONE);
        mBufferBar.setVisibility(View.GONE);
        mView.setVisibility(View.GONE);
    }
}
