/*
 * Shows the playing queue as a list ordered by queue position and tints a background view with a
 * color taken from the current track's artwork. Loading, click handling and adapter creation come
 * from TracksFragment; this class supplies the queue query, layout and queue-row adapter. Artwork
 * is loaded through Picasso into artworkTarget, whose Palette callback blends a muted artwork
 * color with a shade color and applies it to the background and the adapter. The artwork is shown
 * once on view creation and again on each track change reported by the NowPlayingObserver, which
 * is subscribed from attach to detach. animateOut slides the rows up and fades the background
 * before running a caller's action.
 */
package com.lanvano.beatport.playback.queue;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.PlaybackService;
import com.lanvano.beatport.playback.playerfragments.AnimateOut;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.storage.observers.NowPlayingObserver;
import com.lanvano.beatport.utils.ConnectionUtils;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.PaletteUtils;
import com.lanvano.beatport.utils.SimplePicassoTarget;
import com.lanvano.beatport.utils.UiUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.pivotal.arca.dispatcher.Query;

public class QueueFragment extends TracksFragment implements
        AnimateOut {

    private final static String TAG = QueueFragment.class.getSimpleName();

    @Bind(android.R.id.list) protected ListView mList;
    @Bind(R.id.queue_background) protected View mBackgroundView;

    private NowPlayingObserver.NowPlayingListener nowPlayingListener;
    protected int mBackgroundColor = Color.WHITE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout and wires row clicks; the Butter Knife bind must
        // follow it so that mBackgroundView is set before updateViews draws the artwork.
        View contentView = super.onCreateView(getActivity().getLayoutInflater(), container, savedInstanceState);
        ButterKnife.bind(this, contentView);
        updateViews();
        return contentView;
    }

    @Override
    public void animateOut(final Runnable animationEndAction) {
        // The whole fragment view's height is used as the distance, so every row moves at least
        // that far up and ends above the visible area.
        int rowHeight = getView().getMeasuredHeight();
        for (int i = 0; i < mList.getChildCount(); i++) {
            // Delays run in reverse order, so the bottom row leaves first: with 4 rows, row 3
            // starts at 0 ms and row 0 at 75 ms.
            mList.getChildAt(i).animate()
                    .setStartDelay((mList.getChildCount() - 1 - i) * 25)
                    .setDuration(300)
                    .translationY(-rowHeight)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
        }

        // The fade lasts 300 + (rows - 1) * 25 ms, which is when the last-started row finishes:
        // with 4 rows, 375 ms, equal to row 0's 75 ms delay plus its 300 ms duration.
        mBackgroundView.animate()
                .setInterpolator(new AccelerateInterpolator())
                .alpha(0f)
                .setDuration(300 + ((mList.getChildCount() - 1) * 25))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The caller's action runs only after the background fade, and so after
                        // the staggered row animations.
                        animationEndAction.run();
                    }
                }).start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The subscription spans attach to detach, not resume to pause as in PlayerFragment, so
        // track changes are received whenever the fragment is attached.
        nowPlayingListener = new QueueNowPlayingListener(activity);
        castBaseActivity().getNowPlayingObserver().subscribe(nowPlayingListener);
    }

    @Override
    public void onDetach() {
        castBaseActivity().getNowPlayingObserver().unsubscribe(nowPlayingListener);
        super.onDetach();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_queue;
    }

    @Override
    protected Query getRequestQuery() {
        Query query = new Query(BeatportDatabaseProvider.Uris.PLAYING_QUEUE);
        // Rows come back in ascending current_position, so the list follows the queue's order.
        query.setSortOrder("current_position ASC");
        return query;
    }

    @Override
    protected TracksCursorAdapter createTracksCursorAdapter(AdapterView<CursorAdapter> view, Bundle extras) {
        return TracksCursorAdapter.createNewQueueTracksCursorAdapter(getActivity());
    }

    protected void updateViews() {
        Sound currentTrack = PlaybackService.getCurrentTrack(getActivity());
        // With nothing playing, no artwork is requested and the background stays as the layout
        // defines it.
        if (currentTrack != null) {
            showTrackArtwork(currentTrack);
        }
    }

    private BaseActivity castBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Both the network path and the fallback path end here, so the background color is always
     * derived through the Palette.
     */
    Target artworkTarget = new SimplePicassoTarget() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            PaletteUtils.generateAsyncCached(bitmap, new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    // The palette is generated asynchronously, so the fragment may have been
                    // detached by the time it arrives; colors are applied only while it is still
                    // added.
                    if(isAdded() && getActivity() != null) {
                        ArgbEvaluator evaluator = new ArgbEvaluator();
                        // An ArgbEvaluator fraction of 0.8 gives a color 80% of the way from the
                        // muted artwork color to the shade color; a palette with no muted color
                        // contributes black.
                        mBackgroundColor = (Integer) evaluator.evaluate(0.8f, palette.getMutedColor(Color.BLACK), getActivity().getResources().getColor(R.color.queue_background_shade));
                        mBackgroundView.setBackgroundColor(mBackgroundColor);

                        TracksCursorAdapter adapter = (TracksCursorAdapter) getCursorAdapter();
                        if (adapter != null) {
                            adapter.setBackgroundColor(mBackgroundColor);
                        }
                    }
                }
            });
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load falls back to the default palette bitmap, so the background still gets
            // a color.
            artworkTarget.onBitmapLoaded(UiUtils.getDefaultPaletteBitmap(), null);
        }
    };

    private void showTrackArtwork(Sound sound) {
        // A missing image URL or no network connection skips the request and uses the default
        // bitmap directly.
        if (sound.getImageUrl() == null || !ConnectionUtils.isConnected(getActivity()).isConnected) {
            artworkTarget.onBitmapLoaded(UiUtils.getDefaultPaletteBitmap(), null);
        } else {
            ImageUtils.createImageRequestCreator(getActivity(), sound.getImageUrl(), ImageSizeType.original())
                    .into(artworkTarget);
        }

        // The background fades in only while it is not yet visible, so repeated track changes do
        // not restart the fade.
        if (isAdded() && getActivity() != null && mBackgroundView.getVisibility() != View.VISIBLE) {
            mBackgroundView.setVisibility(View.VISIBLE);
            mBackgroundView.animate().alpha(1f).setDuration(300).start();
        }
    }

    /**
     * Only track changes matter to the queue screen; playtime and play-state events are ignored.
     */
    public class QueueNowPlayingListener implements NowPlayingObserver.NowPlayingListener {

        public QueueNowPlayingListener(Context context) {
        }

        @Override
        public void trackChanged(Sound track) {
            if (getActivity() != null) { // If activity is null, don't update the view.
                showTrackArtwork(track);
            }
        }

        @Override
        public void playtimeChanged(long playtime) {}

        @Override
        public void trackPreparing() {}

        @Override
        public void trackPlaying() {}

        @Override
        public void trackPaused() {}

        @Override
        public void playerStopped() {}
    }
}
