/*
 * Shows the playback queue as a list over a background whose colour follows the current track's
 * artwork. The parent fragment loads rows from the playing-queue URI through getRequestQuery. An
 * observer registered in onAttach and removed in onDetach calls updateBackground on each track
 * change. updateBackground loads the artwork into mAlbumImageTarget, which derives a palette
 * colour and applies it to the background view and the adapter. animateOut slides the visible rows
 * up, fades the background and then runs the caller's callback.
 */
package com.lanvano.beatport.playlist;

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

public class QueueFragment extends TracksFragment implements AnimateOut {

    private static final String TAG = QueueFragment.class.getSimpleName();

    @Bind(android.R.id.list)
    protected ListView mList;

    @Bind(R.id.queue_background)
    protected View mBackgroundView;

    /**
     * The last colour derived from artwork; it stays white until the first palette arrives.
     */
    protected int mBackgroundColor = Color.WHITE;

    private NowPlayingObserver mObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout, so binding must follow this call and come before
        // updateViews, which reads mBackgroundView.
        View v = super.onCreateView(getActivity().getLayoutInflater(), container, savedInstanceState);
        ButterKnife.bind(this, v);
        updateViews();
        return v;
    }

    public void animateOut(final Runnable onFinish) {
        // The full fragment height is the slide distance, so each row ends entirely above the
        // view.
        final int totalHeight = getView().getMeasuredHeight();

        // Rows are staggered 25 ms apart starting from the bottom. With 4 children, the last row
        // starts at once and the first starts after 75 ms.
        for (int i = 0; i < mList.getChildCount(); i++) {
            mList.getChildAt(i)
                    .animate()
                    .setStartDelay(25 * ((mList.getChildCount() - 1) - i))
                    .setDuration(300)
                    .translationY(-totalHeight)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
        }

        // The fade lasts until the latest row finishes, 300 ms plus the largest delay. With 4
        // children that is 300 + 75 = 375 ms, so onFinish runs only after every row has stopped
        // moving.
        mBackgroundView.animate()
                .setInterpolator(new AccelerateInterpolator())
                .alpha(0f)
                .setDuration(300 + 25 * (mList.getChildCount() - 1))
                .setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        onFinish.run();
                    }
                }).start();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // notifyForDescendants is false, so only changes to the exact currently-playing URI reach
        // the observer.
        mObserver = new QueueNowPlayingObserver(activity);
        activity.getContentResolver().registerContentObserver(
                BeatportDatabaseProvider.Uris.CURRENTLY_PLAYING_SONG,
                false,
                mObserver
        );
    }

    @Override
    public void onDetach() {
        // Removes the same instance registered in onAttach; otherwise it would go on receiving
        // changes after the fragment leaves its activity.
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
        super.onDetach();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_queue;
    }

    @Override
    protected Query getRequestQuery() {
        final Query query = new Query(BeatportDatabaseProvider.Uris.PLAYING_QUEUE);
        // The list order is ascending row id.
        query.setSortOrder("_id ASC");
        return query;
    }


    /**
     * For each loaded bitmap, a palette is generated asynchronously. Its muted colour (black if
     * there is none) is blended 80% toward queue_background_shade. ArgbEvaluator works per channel
     * as a + 0.8 × (b − a): a muted red of 100 against a shade red of 0 gives 20.
     */
    Target mAlbumImageTarget = new SimplePicassoTarget() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            PaletteUtils.generateAsyncCached(bitmap, new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette p) {
                    // The palette can arrive after the fragment has been detached; this check
                    // keeps getResources and the views from being used then.
                    if (isAdded() && getActivity() != null) {
                        ArgbEvaluator evaluator = new ArgbEvaluator();
                        mBackgroundColor = (Integer) evaluator.evaluate(.8f, p.getMutedColor(0xFF000000), getActivity().getResources().getColor(R.color.queue_background_shade));
                        mBackgroundView.setBackgroundColor(mBackgroundColor);
                        TracksCursorAdapter adapter = ((TracksCursorAdapter) getCursorAdapter());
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
            // a colour.
            mAlbumImageTarget.onBitmapLoaded(UiUtils.getDefaultPaletteBitmap(), null);
        }
    };

    protected void updateViews() {
        // With no current track nothing changes, and the background view keeps its state from the
        // layout.
        Sound currentSong = PlaybackService.getCurrentTrack(getActivity());
        if (currentSong != null) {
            updateBackground(currentSong);
        }
    }

    private void updateBackground(Sound sound) {
        // Artwork is fetched only when there is a URL and a connection; otherwise the default
        // bitmap goes straight to the same target.
        if(sound.getImageUrl() != null && ConnectionUtils.isConnected(getActivity()).isConnected) {
            ImageUtils.createImageRequestCreator(getActivity(), sound.getImageUrl(), ImageSizeType.original())
                    .into(mAlbumImageTarget);
        } else {
            mAlbumImageTarget.onBitmapLoaded(UiUtils.getDefaultPaletteBitmap(), null);
        }

        // The fade-in happens only on an update that finds the background not visible; later
        // updates change only its colour.
        if(isAdded() && getActivity() != null && mBackgroundView.getVisibility() != View.VISIBLE) {
            mBackgroundView.setVisibility(View.VISIBLE);
            mBackgroundView.animate().alpha(1.0f).setDuration(300).start();
        }
    }

    @Override
    protected TracksCursorAdapter createTracksCursorAdapter(final AdapterView<CursorAdapter> adapterView, Bundle savedInstanceState) {
        return TracksCursorAdapter.createNewQueueTracksCursorAdapter(getActivity());
    }

    public class QueueNowPlayingObserver extends NowPlayingObserver {

        public QueueNowPlayingObserver(Context context) {
            super(context);
        }

        @Override
        protected void trackChanged(Sound track) {
            // updateBackground needs the activity as a context, so changes delivered after
            // detaching are dropped.
            if(getActivity() != null) {
                updateBackground(track);
            }
        }

        /**
         * The queue ignores the remaining player events.
         */
        @Override
        protected void playerStopped() {
        }

        @Override
        protected void playtimeChanged(long time) {
        }

        @Override
        protected void trackPreparing() {
        }

        @Override
        protected void trackPlaying() {
        }

        @Override
        protected void trackPaused() {
        }
    }
}
