/*
 * A floating mini player that reacts to playback state callbacks by showing or hiding itself,
 * spinning or resetting two logo images, and switching the joystick's play/pause bitmap. It also
 * briefly flashes a text container with the track name, artists and mix. The joystick maps left,
 * up-left and up gestures to previous, play/pause and next, and a tap on it or on the visible text
 * container opens the full player. While resumed it listens on the connection bus and stops the
 * logo rotation on an offline event. A static flag shared by all instances decides whether show
 * and hide animate or jump to their end state.
 */
package com.lanvano.beatport.playback.playerfragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.PlaybackService;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.utils.ConnectionUtils;
import com.lanvano.beatport.widgets.JoystickControl;
import com.squareup.otto.Subscribe;

import hugo.weaving.DebugLog;

public class MiniPlayerFragmentFloating extends PlayerFragment {

    /**
     * Milliseconds for one full logo turn; the rotators repeat this forever.
     */
    public static final int ROTATION_DURATION=800;
    /**
     * Milliseconds for the logos to ease back to 0 degrees once rotation stops.
     */
    public static final int ROTATION_END_DURATION=200;

    private static final String TAG = MiniPlayerFragmentFloating.class.getSimpleName();

    @Bind(R.id.floating_action)
    JoystickControl mFloatingAction;

    @Bind(R.id.text_container)
    View mTextContainerView;

    @Bind(R.id.song_name)
    TextView mTrackNameTextView;

    @Bind(R.id.artist_names)
    TextView mArtistNamesTextView;

    @Bind(R.id.mix_name_text_view)
    TextView mMixNameTextView;

    @Bind(R.id.logo_beats_image_view)
    ImageView mLogoBeatsImageView;

    @Bind(R.id.logo_head_image_view)
    ImageView mLogoHeadImageView;

    @Bind(R.id.action_icon)
    ImageView mActionIcon;

    @Bind(R.id.offline_message_view)
    ViewGroup mOfflineMessageView;

    /**
     * Static, so shared by every instance rather than per view. Set when a show animation starts
     * and left set after it finishes; only hide clears it.
     */
    private static boolean visibilityAnimating=false;

    private OfflineEventSubscriber offlineSubscriber=new OfflineEventSubscriber();

    /**
     * Null whenever no rotation is running; stopLogoAnimators cancels and clears both.
     */
    private volatile ObjectAnimator headRotator;
    private volatile ObjectAnimator beatsRotator;

    private boolean hasPendingUpdate;

    /**
     * Root view from onCreateView; showMiniPlayer and hideMiniPlayer slide and fade this view
     * itself.
     */
    private View miniPlayerView;

    public static final int IC_MINIPLAYER_PAUSE=R.drawable.ic_miniplayer_pause;
    public static final int IC_MINIPLAYER_PLAY=R.drawable.ic_miniplayer_play;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        miniPlayerView=getActivity().getLayoutInflater().inflate(R.layout.fragment_mini_player_floating, container,false);
        return miniPlayerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs mFloatingAction to be bound, so it runs after the view exists.
        setupFloatingAction();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so offline events only arrive while the fragment
        // is resumed.
        ConnectionUtils.getConnectionInfoBus().register(offlineSubscriber);
        updateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        ConnectionUtils.getConnectionInfoBus().unregister(offlineSubscriber);
        // Stops any endless rotation while paused and eases the logos back to 0 degrees.
        resetLogoRotation();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @OnClick(R.id.text_container) public void onTextContainerClicked(View v){
        // A container that is fading can be on screen at alpha 0, so taps at zero alpha are
        // ignored.
        if(v.getAlpha()>0.0f){
            openPlayer2();
        }
    }

    private void setupFloatingAction() {
        // A plain tap on the joystick opens the full player; the gestures below act on playback.
        mFloatingAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayer2();
            }
        });

        // Only left, up-left and up gestures act; no-action, right and down are empty.
        mFloatingAction.setJoystickEventListener(new JoystickControl.JoystickEventListener() {
            @Override
            public void onNoActionEvent() {

            }
            @Override
            @DebugLog
            public void onLeftEvent() {
                previousPressed();
                trackFloatingPress(getActivity(), AnalyticsManager.PlaybackAction.FloatPrevious, AnalyticsManager.FloatingButton.Previous);
            }
            @Override
            @DebugLog
            public void onUpLeftEvent() {
                // Logged from the state before playPauseAudio runs: a press while mIsPlaying is
                // true counts as Pause, otherwise as Play.
                if(mIsPlaying) {
                    AnalyticsManager.getInstance().trackFloatingButtonPress(AnalyticsManager.FloatingButton.Pause);
                } else {
                    AnalyticsManager.getInstance().trackFloatingButtonPress(AnalyticsManager.FloatingButton.Play);
                }
                playPauseAudio();
            }


            @Override
            @DebugLog
            public void onUpEvent() {
                nextPressed();
                trackFloatingPress(getActivity(), AnalyticsManager.PlaybackAction.FloatNext, AnalyticsManager.FloatingButton.Skip);
            }


            @Override
            public void onRightEvent() {

            }

            @Override
            public void onDownEvent() {

            }

            protected void trackFloatingPress(final FragmentActivity activity, final AnalyticsManager.PlaybackAction playbackAction, final AnalyticsManager.FloatingButton floatingButton) {
                // Both analytics calls, including the database lookup of the previous track id,
                // run on an AsyncTask background thread instead of the UI thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        AnalyticsManager.getInstance().trackFloatingButtonPress(floatingButton);
                        AnalyticsManager.getInstance().trackPlaySong(AnalyticsManager.DEFAULT_SECTION_TITLE, BeatportDatabaseProvider.getPreviousTrackId(activity), playbackAction, getActivity());
                        return null;
                    }
                }.execute();
            }
        });
    }

    enum PlaybackEventType{PREVIOUS,NEXT,PLAY,PAUSE}

    /**
     * Shows an icon for the event type, then flashes the text container so the icon is seen
     * briefly.
     */
    @Subscribe
    public void playbackEvent(PlaybackService.PlaybackEvent event){
        switch(event.type){
            case NEXT:
                mActionIcon.setImageResource(R.drawable.ic_player_next);
                break;
            case PREVIOUS:
                mActionIcon.setImageResource(R.drawable.ic_player_prev);
                break;
            case PAUSE:
                mActionIcon.setImageResource(IC_MINIPLAYER_PAUSE);
                break;
            case PLAY:
                mActionIcon.setImageResource(IC_MINIPLAYER_PLAY);
                break;
        }
        // Runs for every event; a type without a case keeps the previous icon.
        flashTextContainer();
    }

    /**
     * Used when the text container finishes hiding, so the icon rests on play.
     */
    private void showPlayIcon(){
        mActionIcon.setImageResource(IC_MINIPLAYER_PLAY);
    }

    /**
     * track must not be null, since its fields are read directly.
     */
    private void bindTrackInfo(Sound track){
        mTrackNameTextView.setText(track.name);
        mArtistNamesTextView.setText(track.getArtistNamesString());
        mMixNameTextView.setText(track.getFormattedMixName(true));
    }

    private void showTextContainer() {
        // A hidden container starts at alpha 0 so it fades in instead of popping to full opacity.
        if (mTextContainerView.getVisibility() != View.VISIBLE) {
            mTextContainerView.setAlpha(0f);
            mTextContainerView.setVisibility(View.VISIBLE);
        }
        mTextContainerView.clearAnimation();
        // setListener(null) drops a hide listener left on the shared view animator, which would
        // otherwise make the view INVISIBLE at the end of this fade.
        mTextContainerView.animate()
                .alpha(1f)
                .setDuration(200)
                .setStartDelay(0)
                .setListener(null)
                .start();
    }


    private void hideTextContainer() {
        // Fades out over 200 ms; INVISIBLE rather than GONE keeps the container's layout space.
        mTextContainerView.animate()
                .alpha(0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The fragment may have lost its view by the time the fade ends.
                        if (hasView()) {
                            showPlayIcon();
                            mTextContainerView.setVisibility(View.INVISIBLE);
                        }
                    }
                })
                .start();
    }

    /**
     * Fades in over 200 ms, waits 1000 ms, then hides unless the current track is still preparing,
     * so the text stays up while loading.
     */
    private void flashTextContainer() {
        mTextContainerView.setVisibility(View.VISIBLE);
        mTextContainerView.animate()
                .alpha(1f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The Handler binds to the looper of the thread running the end callback,
                        // which for view animations is the UI thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FragmentActivity activity = getActivity();
                                // The fragment may be detached or its view destroyed during the 1
                                // s wait.
                                if (activity != null && hasView()) {
                                    Sound track = PlaybackService.getCurrentTrack(activity);
                                    // Compared by enum name string: a null track or a state such
                                    // as PLAYING hides after the wait, while PREPARING leaves the
                                    // text shown.
                                    if (track == null ||
                                            !track.playState.equals(BeatportDatabaseProvider.TrackPlayingState.PREPARING.name())) {
                                        hideTextContainer();
                                    }
                                }
                            }
                        }, 1000);
                    }
                });
    }

    private void openPlayer2(){
        getBaseActivity().openPlayer();
    }

    private void closePlayer2() {
        getBaseActivity().closePlayer();
    }

    /**
     * Full alpha is used while playing; dimLogos sets 0.5 for preparing, paused and no track.
     */
    private void brightenLogos(){
        mLogoHeadImageView.animate().alpha(1.0f);
        mLogoBeatsImageView.animate().alpha(1.0f);
    }

    private void dimLogos(){
        mLogoHeadImageView.animate().alpha(0.5f);
        mLogoBeatsImageView.animate().alpha(0.5f);
    }

    /**
     * Spins the head logo clockwise and the beats logo anticlockwise, one turn per 800 ms, until
     * stopLogoAnimators cancels them.
     */
    private void startLogoRotation(){
        // Cancels earlier rotators first so two never drive the same view.
        stopLogoAnimators();
        // A hardware layer lets each frame rotate a cached texture; it is turned off again when
        // the rotator ends or is stopped.
        mLogoHeadImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mLogoHeadImageView.animate().setDuration(400).start();
        headRotator = ObjectAnimator.ofFloat(mLogoHeadImageView, ImageView.ROTATION, 0f, 360f)
                .setDuration(ROTATION_DURATION);

        headRotator.setInterpolator(new LinearInterpolator());
        headRotator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.d(TAG, "animation end");
                if (hasView()) {
                    mLogoHeadImageView.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        });
        // With infinite repeats, the end listener runs only once the animator is cancelled or
        // ended.
        headRotator.setRepeatCount(ObjectAnimator.INFINITE);
        headRotator.start();

        mLogoBeatsImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mLogoBeatsImageView.animate().setDuration(400).start();
        beatsRotator = ObjectAnimator.ofFloat(mLogoBeatsImageView, ImageView.ROTATION, 0f, -360f)
                .setDuration(ROTATION_DURATION);

        beatsRotator.setInterpolator(new LinearInterpolator());
        beatsRotator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.d(TAG, "animation end");
                if (hasView()) {
                    mLogoBeatsImageView.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        });
        beatsRotator.setRepeatCount(ObjectAnimator.INFINITE);
        beatsRotator.start();
    }

    /**
     * Cancels rotation wherever it stopped and animates both logos back to 0 degrees over 200 ms;
     * setListener(null) keeps older view-animator listeners from firing.
     */
    private void resetLogoRotation(){
        stopLogoAnimators();

        mLogoBeatsImageView.animate()
                .rotation(0f)
                .setDuration(ROTATION_END_DURATION)
                .setListener(null)
                .start();
        mLogoHeadImageView.animate()
                .rotation(0f)
                .setDuration(ROTATION_END_DURATION)
                .setListener(null)
                .start();
    }

    /**
     * Same steps as resetLogoRotation; used for offline events and paused playback.
     */
    private void resetLogosOnOffline(){
        stopLogoAnimators();

        mLogoBeatsImageView.animate()
                .rotation(0f)
                .setDuration(ROTATION_END_DURATION)
                .setListener(null)
                .start();
        mLogoHeadImageView.animate()
                .rotation(0f)
                .setDuration(ROTATION_END_DURATION)
                .setListener(null)
                .start();
    }

    /**
     * Works when nothing is rotating: the null checks skip the cancel, and both fields end up
     * null.
     */
    private void stopLogoAnimators(){
        Log.d(TAG,"set animators to null");
        if (headRotator != null) {
            headRotator.cancel();
            headRotator.removeAllListeners();
            // The layer is reset here too, so it is cleared whether or not the end listener fires.
            mLogoHeadImageView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // clearAnimation removes a view Animation, which is separate from the ObjectAnimator
        // cancelled above.
        mLogoHeadImageView.clearAnimation();
        headRotator = null;
        if (beatsRotator != null) {
            beatsRotator.cancel();
            beatsRotator.removeAllListeners();
            mLogoBeatsImageView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        mLogoBeatsImageView.clearAnimation();
        beatsRotator = null;
    }

    /**
     * Registering this inner object instead of the fragment gives the connection bus only
     * onOfflineEvent; registering the fragment would also subscribe playbackEvent.
     */
    class OfflineEventSubscriber {
        private OfflineEventSubscriber() {}

        @Subscribe
        public void onOfflineEvent(ConnectionUtils.OfflineEvent event) {
          resetLogosOnOffline();
        }
    }

    /**
     * Acts when the view is not VISIBLE, or when it is partly transparent and no show is flagged.
     * Alpha 1 and translation 0 are first reset to 0 and one mini player height, so the slide
     * starts below its final spot.
     */
    private void showMiniPlayer(){
        Log.d(TAG,"animateToVisible");
        if (miniPlayerView.getVisibility() != View.VISIBLE
                || (!visibilityAnimating && miniPlayerView.getAlpha() < 1f)) {
            if (miniPlayerView.getAlpha() == 1f) {
                miniPlayerView.setAlpha(0f);
            }
            if (miniPlayerView.getTranslationY() == 0f) {
                miniPlayerView.setTranslationY(getResources().getDimensionPixelSize(R.dimen.mini_player_height));
            }
            miniPlayerView.setVisibility(View.VISIBLE);
            miniPlayerView.clearAnimation();
            // Cancels a running hide and drops its listener, so that hide cannot set the view GONE
            // after this show.
            miniPlayerView.animate().setListener(null).cancel();
            // If a show was already flagged, for example one that finished earlier, the view jumps
            // straight to its shown state instead.
            if(!visibilityAnimating) {
                visibilityAnimating=true;
                miniPlayerView.animate()
                        .setDuration(300)
                        .translationY(0f)
                        .alpha(1f)
                        .setInterpolator(new DecelerateInterpolator())
                        .setListener(null);
            }
            else{
                miniPlayerView.setTranslationY(0f);
                miniPlayerView.setAlpha(1f);
            }
        }
    }

    /**
     * Only acts on a VISIBLE view. If a show was flagged, it slides down one mini player height
     * and fades over 300 ms, then goes GONE. Otherwise it jumps straight to hidden.
     */
    private void hideMiniPlayer(){
        if (miniPlayerView.getVisibility() == View.VISIBLE) {
            AnimatorListenerAdapter listener= new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    visibilityAnimating=false;
                    // The view may be gone once the slide ends.
                    if (hasView()) {
                        miniPlayerView.setVisibility(View.GONE);
                    }
                }
            };
            miniPlayerView.clearAnimation();
            if(visibilityAnimating) {
                visibilityAnimating=false;
                miniPlayerView.animate()
                        .setDuration(300)
                        .translationY(getResources().getDimensionPixelSize(R.dimen.mini_player_height))
                        .alpha(0f)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(listener);
            }
            else{
                miniPlayerView.setTranslationY(getResources().getDimensionPixelSize(R.dimen.mini_player_height));
                miniPlayerView.setAlpha(0f);
                miniPlayerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Guards callbacks that run after animations or delays, when the fragment may no longer have a
     * view.
     */
    private boolean hasView() {
        return (getView() != null);
    }





    /**
     * Only the text changes here; visibility and logos follow the state callbacks below.
     */
    @Override
    protected void handleTrackChanged(Sound track, boolean animate) {
        bindTrackInfo(track);
    }

    @Override
    protected void handleCurrentTrackPreparing(boolean animate) {
        dimLogos();
        showMiniPlayer();
        startLogoRotation();
        // The up-left joystick slot triggers playPauseAudio, so it shows pause while a track is
        // loading or playing.
        mFloatingAction.setUpLeftBitmap(R.drawable.ic_miniplayer_pause);
    }

    @Override
    protected void handleCurrentTrackPlaying(boolean animate) {
        brightenLogos();
        showMiniPlayer();
        resetLogoRotation();
        mFloatingAction.setUpLeftBitmap(R.drawable.ic_miniplayer_pause);
        // true flashes the text for about 1.4 s in total (200 ms fade-in, 1000 ms wait, 200 ms
        // fade-out); false hides it at once.
        if (animate) {
            flashTextContainer();
        }
        else {
            hideTextContainer();
        }
    }

    @Override
    protected void handleCurrentTrackPaused(boolean animate) {
        // Same as playing, except the logos are dimmed, rotation is stopped and the slot shows
        // play.
        dimLogos();
        showMiniPlayer();
        resetLogosOnOffline();
        mFloatingAction.setUpLeftBitmap(R.drawable.ic_miniplayer_play);
        if (animate) {
            flashTextContainer();
        }
        else {
            hideTextContainer();
        }
    }

    @Override
    protected void handleNoTracksPlaying() {
        // Hides the mini player and its text, then closes the full player through the base
        // activity.
        dimLogos();
        hideMiniPlayer();
        hideTextContainer();
        closePlayer2();
    }

    @Override
    protected void handleCurrentPlaytime(long elapsed) {

    }
}
