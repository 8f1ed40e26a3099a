/*
 * Drives the full-screen player: a horizontally paged view of the playing queue, a waveform seek
 * bar, transport and action buttons, and child screens for the queue and track info. A cursor
 * loader over the playing-queue table feeds the pager adapter, and the pager is kept on the
 * playback service's current track index. The page transformer and a page change listener blend
 * the background and waveform colors between neighbouring pages, using colors each page holder has
 * loaded. Playback state arrives through the overridden handle callbacks and bus subscriptions,
 * while user actions go to the playback service as intents. Page margins are computed once in a
 * pre-draw pass, after which the transformer applies them to the pages it transforms.
 */
package com.lanvano.beatport.playback.playerfragments;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.OnClick;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.crashlytics.android.Crashlytics;
import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.HeroAnimationItem;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.PlaybackService;
import com.lanvano.beatport.playback.PlaybackServiceIntentBuilder;
import com.lanvano.beatport.playback.TrackInfoFragment;
import com.lanvano.beatport.playback.TracksPagerAdapter;
import com.lanvano.beatport.playback.TracksPagerChangeListener;
import com.lanvano.beatport.playback.queue.QueueFragment;
import com.lanvano.beatport.playlist.AddSoundToPlaylistDialogFragment;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.utils.ActivityUtils;
import com.lanvano.beatport.utils.CroppedTintedProgressBar;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.widgets.HeartingImageView;
import com.lanvano.beatport.widgets.WaveformView;
import com.squareup.otto.Subscribe;

public class FullPlayerFragment extends PlayerFragment implements LoaderManager.LoaderCallbacks<Cursor>, SeekBar.OnSeekBarChangeListener, TracksPagerAdapter.ColorLoaderListener {
    private static final String logTag = FullPlayerFragment.class.getSimpleName();

    @Bind(R.id.track_progress_bar) CroppedTintedProgressBar mBufferBar;
    @Bind(R.id.play_pause_button) ImageView mPlayPauseButton;
    @Bind(R.id.shuffle_button) ImageView mShuffleButton;
    @Bind(R.id.repeat_button) ImageView mRepeatButton;
    @Bind(R.id.full_time) TextView mDurationTimeTextView;
    @Bind(R.id.current_time) TextView mCurrentTimeTextView;
    @Bind(R.id.tracks_pager) FullPlayerViewPager mTracksPager;
    @Bind(R.id.waveform) WaveformView mWaveform;
    @Bind(R.id.playback_button_layout) View mPlaybackButtonLayout;
    @Bind(R.id.track_time_overlay) View mTrackTimeOverlay;
    @Bind(R.id.full_time_overlay) TextView mFullTimeTextOverlay;
    @Bind(R.id.current_time_overlay) TextView mCurrentTimeTextOverlay;
    @Bind(R.id.progress_container) View mProgressContainer;
    @Bind(R.id.invisible_track_meta_data) View mInvisibleTrackMetaDataContainer;
    @Bind(R.id.full_player_actionbar) View mActionBarView;
    @Bind(R.id.secondary_action_item) View mQueueButtonView;
    @Bind(R.id.back_button) MaterialMenuView mBackButton;
    @Bind(R.id.action_bar_title) TextView mActionBarTitleView;
    @Bind(R.id.heart_button) HeartingImageView mHeartButtonView;
    @Bind(R.id.share_button) ImageView mShareButton;
    @Bind(R.id.player_controls_container) View mControlsContainer;

    @BindColor(R.color.beatport_primary_green) int mBeatportPrimaryGreen;

    /**
     * True only between the start and end of a waveform drag, so the time overlay is shown once
     * per gesture.
     */
    private boolean seeking = false;
    /**
     * Set by updatePlayPauseButton from its paused argument. When true, the button shows the play
     * icon and a press calls playAudio; when false, it shows the pause icon and a press calls
     * pauseAudio.
     */
    private boolean playing = true;

    private TracksPagerAdapter pagerAdapter;
    private ViewPager.PageTransformer pageTransformer;
    private PaletteTrackPagerChangeListener paletteChangeListener;
    /**
     * Alpha of a page one full page away from center; pages in between fade linearly toward it.
     */
    private static final float dimAlpha = .3f;

    /**
     * Stays false until adjustPagerLayout's pre-draw pass has set the pager margin, so the
     * transformer does not push a spacing built on the default margin into the page holders.
     */
    private boolean marginsApplied = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is inflated with the activity's inflater, not the one passed in, and is not
        // attached to viewGroup here.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_full_player, viewGroup, false);

        // very ugly, prevent touch from going through to lists below this fragment
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child back stack holds the queue and track info screens. While one is showing and
        // this fragment is visible, the activity's player swipe area is limited to the action bar;
        // otherwise it is cleared.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The callback can fire after the fragment is detached, when there is no base
                // activity to update.
                if(getBaseActivity() == null) {
                    return;
                }

                if(isVisible() && getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getBaseActivity().setPlayerSwipeArea(mActionBarView);
                } else {
                    getBaseActivity().setPlayerSwipeArea(null);
                }
            }
        });

        // The back button starts as an X, meaning close the player; the child screens switch it to
        // an arrow and restoreActionBar switches it back.
        mBackButton.animatePressedState(MaterialMenuDrawable.IconState.X);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarting rather than initialising loader 100 forces a fresh query of the playing queue
        // on every resume; results come back in onLoadFinished.
        getActivity().getLoaderManager().restartLoader(100, null, this);

        // Re-enables sharing that onShareClick disabled, so one share is allowed per resume.
        mShareButton.setEnabled(true);

        updateViews();

        // force waveform to update
        handleCurrentPlaytime(PlaybackService.getCurrentPlaytime(getActivity()));

        // make sure the pager is updated to the correct track
        movePagerToCurrentTrack();

        // The listener is attached only after the pager has been moved, so the jump in
        // movePagerToCurrentTrack is not reported to it. onPause detaches it again, which keeps
        // color blending limited to the resumed state.
        mTracksPager.setOnPageChangeListener(paletteChangeListener);

    }

    @Override
    public void onPause() {
        Log.d(logTag, "BackStack onPause " + getChildFragmentManager().getBackStackEntryCount());

        // Detached before super.onPause so no page scroll callbacks run while the fragment is
        // paused.
        mTracksPager.setOnPageChangeListener(null);

        super.onPause();
    }

    private void setupViews() {
        mWaveform.setOnSeekBarChangeListener(this);

        // mActionBarView is at the top, so only need to adjust padding
        mActionBarView.setPadding(0, ActivityUtils.getContentHeightUnderStatusBar(getActivity()), 0, 0);
        // Adding the same value to both the top padding and the height keeps the bar's content
        // area at its layout height while extending the bar behind the status bar.
        mActionBarView.getLayoutParams().height += ActivityUtils.getContentHeightUnderStatusBar(getActivity());

        setupPager();
    }

    @OnClick(R.id.play_pause_button)
    void onPlayPausePressed() {
        // playing here means the paused icon state (see updatePlayPauseButton), so a press while
        // paused starts playback.
        if(playing) {
            playAudio();
        } else {
            pauseAudio();
        }
    }

    @OnClick(R.id.share_button)
    void onShareClick() {
        // Disabled before sharing so repeated taps cannot start several shares; onResume turns it
        // back on.
        mShareButton.setEnabled(false);
        sharePlayingTrack();
    }

    @OnClick(R.id.add_to_playlist_button)
    void onAddToPlaylistClick() {
        addToPlaylist();
    }

    @OnClick(R.id.shuffle_button)
    void onShuffleClick() {
        // Shuffle and repeat are toggled in the playback service. The buttons are recoloured only
        // when playbackConfigEvent reports the new state, not here.
        getActivity().startService(PlaybackServiceIntentBuilder.createToggleShuffleIntent(getContext()));
    }

    @OnClick(R.id.repeat_button)
    void onRepeatClick() {
        getActivity().startService(PlaybackServiceIntentBuilder.createToggleRepeatIntent(getContext()));
    }

    @OnClick(R.id.heart_button)
    void onHeartButtonClicked() {
        // The heart state is read from the current track each time, so the toggle direction
        // follows the stored value rather than the icon.
        Sound currentTrack = getCurrentTrack();
        if(currentTrack != null) {
            if(currentTrack.getIsHearted()) {
                unheartTrack();
            } else {
                heartTrack();
            }
        } else {
            // A missing track is reported to Crashlytics instead of throwing, and nothing is
            // toggled.
            Crashlytics.logException(new NullPointerException("The current track returned from the database was null"));
        }
    }

    private void addToPlaylist() {
        AddSoundToPlaylistDialogFragment.openAddPlaylists(getCurrentTrack(), getActivity());
    }

    private void setupPager() {
        pagerAdapter = new TracksPagerAdapter(getActivity());
        pagerAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTrackInfo();
            }
        });

        mTracksPager.setAdapter(pagerAdapter);

        paletteChangeListener = new PaletteTrackPagerChangeListener(getActivity());

        // Two pages are kept on each side of the current one, so onPageScrolled can usually find
        // holders for both the current page and the next.
        mTracksPager.setOffscreenPageLimit(2);

        pageTransformer = new ViewPager.PageTransformer() {
            public void transformPage(View page, float position) {
                // ViewPager passes position as the page's offset from center in page widths. For
                // example, 0 is centered, -1 is one page to the left and 0.5 is halfway to the
                // right.
                int pageWidthAndMargin = page.getWidth();

                // The page's tag is expected to be the adapter's ViewHolder; the cast fails for
                // any other tagged page.
                TracksPagerAdapter.ViewHolder viewHolder = (TracksPagerAdapter.ViewHolder) page.getTag();

                if(marginsApplied) {
                    viewHolder.setMargin(getPageSpacing(), page.getContext());
                }

                // Pages more than one page away keep the translation and alpha from their last
                // in-range call.
                if(Math.abs(position) <= 1) {
                    if(position == 0) {
                        // clear view listeners on pages not showing except this one (just in case)
                        clearPagerListeners();

                        // Only the centered page's holder has this fragment as listener, so color
                        // callbacks (ColorLoaded) come only from the visible page.
                        viewHolder.listener = FullPlayerFragment.this;

                        // force background color update for when view pager gets rebound
                        updateBackgroundColor(0f, viewHolder.mColor, viewHolder.mColor);
                        updateWaveformColors(0f, viewHolder.mSecondColor, viewHolder.mSecondColor);
                    }

                    // apply translation to children to make them appear "stuck" to the sides of the display
                    viewHolder.mArtistNameTextView.setTranslationX((pageWidthAndMargin / 3.5f) * position);
                    // Each label moves by a different fraction of the page width, giving a
                    // parallax effect. For example, with a width of 1000 and position 0.5, the
                    // artist moves about 142.9 px, the mix 125, the song about 111.1 and the info
                    // icon about 119.
                    viewHolder.mMixNameTextView.setTranslationX((pageWidthAndMargin / 4f) * position);
                    viewHolder.mSongNameTextView.setTranslationX((pageWidthAndMargin / 4.5f) * position);

                    viewHolder.infoIcon.setTranslationX((pageWidthAndMargin / 4.2f) * position);

                    // Alpha falls linearly from 1 at center to dimAlpha at one page away. For
                    // example, position 0.5 gives 1 - 0.5 × 0.7 = 0.65.
                    page.setAlpha(1f - Math.abs(position) * (1f - dimAlpha));
                }
            }
        };

        mTracksPager.setPageTransformer(false, pageTransformer);

        // adjusts the layout of the view to adjust margins made possible by the full height player and padding
        adjustPagerLayout(mTracksPager);
    }

    private void clearPagerListeners() {
        for(int i = 0; i < mTracksPager.getChildCount(); i++) {
            TracksPagerAdapter.ViewHolder viewHolder = (TracksPagerAdapter.ViewHolder) mTracksPager.getChildAt(i).getTag();
            viewHolder.listener = null;
        }
    }

    private void updateBackgroundColor(float offset, int c1, int c2) {
        // ArgbEvaluator blends each ARGB channel linearly. An offset of 0 gives c1 and 1 gives c2,
        // so passing the same color twice just applies that color.
        Integer color = (Integer) new ArgbEvaluator().evaluate(offset, c1, c2);

        getView().setBackgroundColor(color);
    }

    private void updateWaveformColors(float offset, int c1, int c2) {
        Integer color = (Integer) new ArgbEvaluator().evaluate(offset, c1, c2);

        // The waveform front and the buffer bar always get the same blended color.
        mWaveform.setFrontColor(color);
        mBufferBar.setColor(color);
    }

    private void adjustPagerLayout(final ViewPager pager) {
        final View view = getView();
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the measurement and margin setup runs on
                // only one pre-draw pass.
                view.getViewTreeObserver().removeOnPreDrawListener(this);

                // should be this value
                int desiredHeightOfPager = ActivityUtils.getScreenHeight(getActivity()) - view.getMeasuredHeight();

                // actual values of the pager
                float metaDataHeight = mInvisibleTrackMetaDataContainer.getMeasuredHeight();
                float paddingHeight = pager.getPaddingTop() + pager.getPaddingBottom();
                float width = pager.getMeasuredWidth();
                // The usable page height is the desired pager height plus the pager's measured
                // height minus the metadata block and the vertical padding.
                float height = desiredHeightOfPager + (pager.getMeasuredHeight() - metaDataHeight - paddingHeight);

                int mitSpaceBetween = getActivity().getResources().getDimensionPixelSize(R.dimen.player_page_space);
                // The integer cast applies to the difference before halving. For example, with
                // width 1080 and height 800, pagerMargin is 140.
                int pagerMargin = (int) (width - height) / 2;

                // make sure the top edge of the pager doesn't display
                int plusMargin = -Math.max(getActivity().getResources().getDimensionPixelOffset(R.dimen.default_page_margin),
                        pagerMargin - mitSpaceBetween);

                Log.d(logTag, "Desired Offset:" + plusMargin);

                // apply to pager
                mTracksPager.setPageMargin(plusMargin * 2);

                // adjust size of time elements
                int margin = getPageSpacing();

                int playerTimeMinWidth = getResources().getDimensionPixelSize(R.dimen.min_player_time_width);
                // The time labels are fixed to exactly w wide, never narrower than
                // min_player_time_width. The controls container uses the same w as side padding,
                // so the buttons line up with the page spacing.
                int w = Math.max(playerTimeMinWidth, margin);
                mCurrentTimeTextView.setMinWidth(w);
                mCurrentTimeTextView.setMaxWidth(w);
                mDurationTimeTextView.setMinWidth(w);
                mDurationTimeTextView.setMaxWidth(w);

                // adjust padding of the controls
                mControlsContainer.setPadding(w,
                        mControlsContainer.getPaddingTop(),
                        w,
                        mControlsContainer.getPaddingBottom());

                marginsApplied = true;
                // Re-runs the transformer on the current pages now that marginsApplied is true, so
                // their holders pick up the new spacing without waiting for a scroll.
                mTracksPager.forceTransformPages();

                // Returning false cancels this frame's draw, so the first frame drawn already uses
                // the new margins and widths.
                return false;
            }
        });
    }

    private int getPageSpacing() {
        // account for mitigant extra spacing caused by page margins
        return getActivity().getResources().getDimensionPixelOffset(R.dimen.player_page_space) + -mTracksPager.getPageMargin() / 2;
    }

    @Override
    protected void goToNextTrack() {
        int nextPage = mTracksPager.getCurrentItem() + 1;
        // Past the last page, the pager wraps to the first one instead of stopping.
        if(nextPage < pagerAdapter.getCount()) {
            mTracksPager.setCurrentItem(nextPage, true);
        } else {
            mTracksPager.setCurrentItem(0, true);
            Log.w(logTag, "goToNextTrack called when already at the last track, playing first track");
        }
    }

    @Override
    protected void goToPreviousTrack() {
        // Unlike goToNextTrack there is no wrap: on the first page this does nothing.
        int nextPage = mTracksPager.getCurrentItem() - 1;
        if(nextPage >= 0) {
            mTracksPager.setCurrentItem(nextPage, true);
        }
    }

    private void updateActionBarTitle(int currentIndex, int count) {
        // The zero-based index is shown one-based. For example, index 2 in a queue of 10 is
        // formatted with the values 3 and 10.
        mActionBarTitleView.setText(String.format(getResources().getString(R.string.playerview_subtitle_lu_of_lu), currentIndex + 1, count));
    }

    private void updatePlayPauseButton(boolean paused) {
        playing = paused;

        if(playing) {
            mPlayPauseButton.setImageResource(R.drawable.ic_player_play);
        } else {
            mPlayPauseButton.setImageResource(R.drawable.ic_player_pause);
        }
    }

    private void bindSound(Sound playingTrack) {
        // The waveform maximum is the track duration, so seek progress and playtime values share
        // its unit.
        mWaveform.setMax(playingTrack.duration);

        mDurationTimeTextView.setText(playingTrack.getDurationString());

        mHeartButtonView.setupView(playingTrack);
    }

    private void movePagerToCurrentTrack() {
        if(getActivity() == null) {
            return;
        }

        Log.i(logTag, "movePagerToCurrentTrack");

        // Pages are ordered by current_position (see onCreateLoader), so the service's track index
        // is used directly as a page index; a negative value leaves the pager where it is.
        int moveTo = PlaybackService.getCurrentTrackIndex(getActivity());

        Log.d(logTag, "Move to index: " + moveTo);

        if(moveTo < 0) {
            Log.w(logTag, "could not move pager, index is invalid");
        } else {
            // Moving the pager updates the title through the change listener's onPageSelected when
            // that listener is attached. When the pager is already on the right page no selection
            // event fires, so the title is set directly.
            if(mTracksPager.getCurrentItem() != moveTo) {
                mTracksPager.setCurrentItem(moveTo, false);
            } else {
                updateActionBarTitle(moveTo, pagerAdapter.getCount());
            }
        }
    }

    private void updateTimeOverlays(int playtime, int duration) {
        // Called from onProgressChanged, so the overlay shows the waveform's current progress and
        // maximum while dragging.
        mCurrentTimeTextOverlay.setText(StringUtils.getPlaytimeString(playtime));
        mFullTimeTextOverlay.setText(StringUtils.getPlaytimeString(duration));
    }

    private void hideTrackTimeOverlay() {
        DecelerateInterpolator di = new DecelerateInterpolator();
        // The overlay is only scaled and faded out, not set to GONE, so showTrackTimeOverlay can
        // animate it back.
        mTrackTimeOverlay.animate().setInterpolator(di).scaleX(0).alpha(0).setDuration(300).start();
        mPlaybackButtonLayout.animate().setInterpolator(di).alpha(1).setDuration(300).start();
        mTracksPager.animate().setInterpolator(di).alpha(1).setDuration(300).start();
        mCurrentTimeTextView.animate().setInterpolator(di).alpha(1).setDuration(300).start();
        mDurationTimeTextView.animate().setInterpolator(di).alpha(1).setDuration(300).start();
    }

    private void showTrackTimeOverlay() {
        DecelerateInterpolator di = new DecelerateInterpolator();
        mTrackTimeOverlay.setVisibility(View.VISIBLE);
        mTrackTimeOverlay.animate().setInterpolator(di).scaleX(1).alpha(1).setDuration(300).start();
        // The controls and pager are dimmed to 0.1 and the normal time labels hidden while the
        // overlay shows the seek position; hideTrackTimeOverlay restores all of them to 1 over the
        // same 300 ms.
        mPlaybackButtonLayout.animate().setInterpolator(di).alpha(.1f).setDuration(300).start();
        mTracksPager.animate().setInterpolator(di).alpha(.1f).setDuration(300).start();
        mCurrentTimeTextView.animate().setInterpolator(di).alpha(0).setDuration(300).start();
        mDurationTimeTextView.animate().setInterpolator(di).alpha(0).setDuration(300).start();
    }

    @OnClick(R.id.secondary_action_item)
    public void onSecondaryActionItemPressed() {
        Log.v(logTag, "onSecondaryActionItemPressed()");
        // Committing with state loss allowed lets the queue open even after the activity has saved
        // its state. The back stack entry lets onBackPressed and resetView return to the player.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.player_fragment_container, new QueueFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss();

        mBackButton.animatePressedState(MaterialMenuDrawable.IconState.ARROW);
        // The queue button is hidden while a child screen is open; restoreActionBar shows it
        // again.
        mQueueButtonView.setVisibility(View.GONE);
        AnalyticsManager.getInstance().trackOpenQueue();
    }

    @OnClick(R.id.player_controls_container)
    public void onTrackPagerPressed() {
        // for intercepting touch
    }

    @OnClick(R.id.progress_container)
    public void onProgessContainerPressed() {
        // for intercepting touch
    }

    @OnClick(R.id.back_button)
    public void onBackButtonPressed() {
        onBackPressed();
    }

    private void showTrackInfo() {
        // The tag check stops repeated page taps from stacking a second track info screen on the
        // back stack.
        if(getChildFragmentManager().findFragmentByTag(TrackInfoFragment.TAG) == null) {
            // The hidden metadata container is passed as the hero animation source, along with the
            // current page spacing, so the info screen can start from the page's layout.
            Fragment trackInfoFragment = TrackInfoFragment.newInstance(PlaybackService.getCurrentTrack(getActivity()),
                    new HeroAnimationItem(mInvisibleTrackMetaDataContainer),
                    getPageSpacing());

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.player_fragment_container, trackInfoFragment, TrackInfoFragment.TAG)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();

            mBackButton.animatePressedState(MaterialMenuDrawable.IconState.ARROW);
            mQueueButtonView.setVisibility(View.GONE);
            mActionBarTitleView.animate().alpha(0f);
            AnalyticsManager.getInstance().trackOpenSongInfo();
        }
    }

    public void openActivity(Intent intent) {
        if(getChildFragmentManager().getBackStackEntryCount() > 0) {
            // popBackStackImmediate pops synchronously, so this loop ends once every child screen
            // is gone before the player closes.
            while(getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStackImmediate();
            }
            restoreActionBar();
        }

        getBaseActivity().closePlayer();

        // The intent is started only after the player has been closed.
        getActivity().startActivity(intent);
    }

    private void restoreActionBar() {
        Log.v(logTag, "resetActionBar()");
        mQueueButtonView.setVisibility(View.VISIBLE);
        mBackButton.animatePressedState(MaterialMenuDrawable.IconState.X);
        mActionBarTitleView.animate().alpha(1f);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false only when the player is not open, so the activity handles back itself;
        // otherwise the press is consumed.
        boolean handled = true;

        Log.d(logTag, "onBackPressed()");

        if(!getBaseActivity().isPlayerOpen()) {
            handled = false;
        } else {
            Log.d(logTag, "BackStack: " + getChildFragmentManager().getBackStackEntryCount());
            // With a child screen open, back returns to the main player view; from the main view
            // it closes the player.
            if(getChildFragmentManager().getBackStackEntryCount() > 0) {
                resetView();
            } else {
                getBaseActivity().closePlayer();
            }
        }

        return handled;
    }

    public void resetView() {
        Log.v(logTag, "resetView()");
        // if in a subfragment, reset to main player state
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.player_fragment_container);

        if(currentFragment != null) {
            // Fragments that implement AnimateOut are popped only after their exit animation, and
            // only if this fragment is still visible then. The action bar is restored at once
            // without waiting for the animation.
            if(currentFragment instanceof AnimateOut) {
                Log.v(logTag, "animateOut");
                ((AnimateOut) currentFragment).animateOut(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(logTag, "resetView() animation finished");
                        if(isVisible()) {
                            getChildFragmentManager().popBackStack();
                        }
                    }
                });
                restoreActionBar();
            } else {
                Log.v(logTag, "resetView() with no animation finished");
                // popBackStack is asynchronous, so the child fragment is still present until the
                // pending transaction runs.
                getChildFragmentManager().popBackStack();
                restoreActionBar();
            }
        }
    }

    @Override
    protected void handleTrackChanged(Sound playingTrack, boolean animated) {
        bindSound(playingTrack);
        // The buffer indicator starts at zero for each new track until BufferChangedEvent reports
        // progress.
        mWaveform.setBufferPercent(0f);
    }

    @Override
    protected void handleCurrentTrackPreparing(boolean animated) {
        // While the track prepares, the buffer bar is shown and the waveform's progress hidden and
        // disabled, so no seek can be sent before playback starts.
        mBufferBar.setVisibility(View.VISIBLE);
        mWaveform.setProgressVisible(false);
        mWaveform.setEnabled(false);
        // false selects the pause icon, so the button already offers pause while the track is
        // loading.
        updatePlayPauseButton(false);
    }

    @Override
    protected void handleCurrentTrackPlaying(boolean animated) {
        mBufferBar.setVisibility(View.GONE);
        mWaveform.setProgressVisible(true);
        mWaveform.setEnabled(true);
        updatePlayPauseButton(false);
    }

    @Override
    protected void handleCurrentTrackPaused(boolean animated) {
        mBufferBar.setVisibility(View.GONE);
        mWaveform.setProgressVisible(true);
        mWaveform.setEnabled(true);
        // true selects the play icon and makes the next press call playAudio.
        updatePlayPauseButton(true);
    }

    @Override
    protected void handleNoTracksPlaying() {
        // With nothing playing, the waveform and both time labels are reset to zero and seeking is
        // disabled.
        mWaveform.setProgress(0);
        mWaveform.setEnabled(false);
        mDurationTimeTextView.setText(StringUtils.getPlaytimeString(0L));
        mCurrentTimeTextView.setText(StringUtils.getPlaytimeString(0L));
        updatePlayPauseButton(true);
    }

    @Override
    protected void handleCurrentPlaytime(long playtime) {
        mCurrentTimeTextView.setText(StringUtils.getPlaytimeString(playtime));
        // The playtime is narrowed to int for the seek bar's progress.
        mWaveform.setProgress((int) playtime);
    }

    @Subscribe
    public void playlistEvent(PlaybackService.PlaylistChangedEvent event) {
        Log.d(logTag, "playlist event");
    }

    @Subscribe
    public void bufferPercentUpdatedEvent(PlaybackService.BufferChangedEvent event) {
        // mWaveform is null once unbind has cleared the fragment's view fields, so events arriving
        // then are ignored.
        if(mWaveform != null) {
            mWaveform.setBufferPercent(event.bufferPercent);
        }
    }

    @Subscribe
    public void playbackConfigEvent(PlaybackService.PlaybackConfigEvent event) {
        updateShuffleButton(event.shuffled);
        updateRepeatButton(event.repeated);
    }

    private void updateRepeatButton(boolean repeat) {
        if(repeat) {
            // SRC_IN replaces the icon's color with the brand green while keeping its shape;
            // clearing the filter restores the original drawable colors.
            mRepeatButton.setColorFilter(mBeatportPrimaryGreen, PorterDuff.Mode.SRC_IN);
        } else {
            mRepeatButton.clearColorFilter();
        }
    }

    private void updateShuffleButton(boolean shuffle) {
        if(shuffle) {
            mShuffleButton.setColorFilter(mBeatportPrimaryGreen, PorterDuff.Mode.SRC_IN);
        } else {
            mShuffleButton.clearColorFilter();
        }
    }

    @Override
    public void onProgressChanged(SeekBar waveform, int progress, boolean fromUser) {
        // fromUser is ignored, so the overlay text also follows progress changes made by playback,
        // not only by dragging.
        updateTimeOverlays(waveform.getProgress(), waveform.getMax());
    }

    @Override
    public void onStartTrackingTouch(SeekBar waveform) {
        if(!seeking) {
            showTrackTimeOverlay();
            seeking = true;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar waveform) {
        // The seek is sent only when the drag ends, using the final progress as the offset in the
        // same unit as the track duration.
        seeking = false;
        Log.d(logTag, "onStopTrackingTouch");
        hideTrackTimeOverlay();

        int offset = waveform.getProgress();
        getActivity().startService(PlaybackServiceIntentBuilder.createSeekIntent(getActivity(), offset));
    }



    // *** Loader callbacks
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows come ordered by current_position ascending, which is what lets pager positions
        // match the service's track indexes.
        return new CursorLoader(getActivity(), BeatportDatabaseProvider.Uris.PLAYING_QUEUE, null, "", null, "current_position ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        Log.i(logTag, "onLoadFinished");
        // The adapter takes the new cursor before the pager is moved, so the target index exists
        // among the pages.
        pagerAdapter.swapCursor(cursor);

        // make sure the pager is updated to the correct track
        movePagerToCurrentTrack();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removing the cursor from the adapter stops it from reading a cursor the loader is about
        // to close.
        pagerAdapter.swapCursor(null);
    }

    public class PaletteTrackPagerChangeListener extends TracksPagerChangeListener {
        /**
         * Tracked so ColorLoaded can tell when the user is dragging the pager.
         */
        public int lastPagerState = ViewPager.SCROLL_STATE_IDLE;

        public PaletteTrackPagerChangeListener(Activity activity) {
            super(activity);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            updateActionBarTitle(position, pagerAdapter.getCount());
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            super.onPageScrolled(position, offset, offsetPixels);

            // Every color starts as transparent_white, which stays in use when the holder for the
            // current or next page is not among the pager's children.
            int c1 = getResources().getColor(R.color.transparent_white);
            int c2 = getResources().getColor(R.color.transparent_white);
            int s1 = getResources().getColor(R.color.transparent_white);
            int s2 = getResources().getColor(R.color.transparent_white);

            for(int i = 0; i < mTracksPager.getChildCount(); i++) {
                View child = mTracksPager.getChildAt(i);
                TracksPagerAdapter.ViewHolder holder = (TracksPagerAdapter.ViewHolder) child.getTag();

                // The page at position and the one after it are looked up independently; a holder
                // can match at most one of them.
                if(holder.mPosition == position) {
                    c1 = holder.mColor;
                    s1 = holder.mSecondColor;
                } if(holder.mPosition == position + 1) {
                    c2 = holder.mColor;
                    s2 = holder.mSecondColor;
                }
            }

            // The offset is the scroll fraction toward the next page. For example, 0.25 gives a
            // color a quarter of the way from the current page's colors to the next page's.
            updateBackgroundColor(offset, c1, c2);
            updateWaveformColors(offset, s1, s2);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);

            lastPagerState = state;
        }
    }

    @Override
    public void ColorLoaded(int color, int secondColor) {
        // if activity still active and we are still attached to a view
        if(getActivity() != null && getView() != null && paletteChangeListener.lastPagerState != ViewPager.SCROLL_STATE_DRAGGING) {
            Log.d(logTag, "Fire the listener " + color);
            updateBackgroundColor(1f, color, color);
            updateWaveformColors(1f, secondColor, secondColor);
        }
    }
}
