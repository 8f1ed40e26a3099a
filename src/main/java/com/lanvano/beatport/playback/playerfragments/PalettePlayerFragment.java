/*
 * Full-screen player fragment that shows the playing queue as swipeable pages and tints the status
 * bar from the current track's cover. Once the view exists it sets a PaletteTracksPagerAdapter on
 * the pager, adds a page transformer for desaturation and parallax, and starts a cursor loader
 * whose results are swapped into the adapter. Playback callbacks from PlayerFragment send state to
 * every page holder, send progress only to the holder whose bound position equals the current
 * item, and load the current sound's image into the fragment itself, which acts as the Picasso
 * target. The adapter is created in onViewCreated before the loader starts, because onLoadFinished
 * uses it.
 */
package com.lanvano.beatport.playback.playerfragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import at.markushi.ui.ActionView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.PaletteTracksPagerAdapter;
import com.lanvano.beatport.playback.TracksPagerAdapter;
import com.lanvano.beatport.playback.TracksPagerChangeListener;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.storage.BeatportDatabaseProvider.TrackPlayingState;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.PaletteUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

/**
 * Implements Target so setupSound can load cover images straight into the fragment, whose
 * onBitmapLoaded tints the status bar.
 */
public class PalettePlayerFragment extends PlayerFragment implements LoaderManager.LoaderCallbacks<Cursor>, Target {
    private static final String TAG = PalettePlayerFragment.class.getSimpleName();
    private TracksPagerAdapter        mTracksPagerAdapter;
    @InjectView(R.id.tracks_pager) ViewPager      mTracksPager;
    @InjectView(R.id.back_button) ActionView mActionView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_palette, container, false);
        // Injection has to happen here, before onViewCreated uses mTracksPager and mActionView.
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTracksPagerAdapter = new PaletteTracksPagerAdapter(getActivity());
        mTracksPager.setAdapter(mTracksPagerAdapter);
        mTracksPager.setOnPageChangeListener(new PaletteTrackPagerChangeListener(getActivity()));

        mTracksPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                ColorMatrix matrix = new ColorMatrix();
                // Saturation falls linearly with distance from the centre: position 0 gives 1
                // (full colour), 0.5 gives 0.5, and anything at or beyond 1 either way gives 0
                // (grey).
                float saturation = 1-Math.max(0, Math.min(1f, Math.abs(position)));
                matrix.setSaturation(saturation);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                Paint paint = new Paint();
                paint.setColorFilter(filter);
                // setLayerPaint exists only from API 17, so older devices skip the desaturation
                // but keep the parallax.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    page.setLayerPaint(paint);
                }

                // apply parallax
                page.findViewById(R.id.song_name).setTranslationX(-position * page.getWidth() * 0.25f);
                // Each child shifts against the swipe by its own fraction of the page width; on a
                // 1000 px page at position 0.5 the artist names move by -175 px, and the controls,
                // at factor 1, stay still on screen. The page layout must contain every id looked
                // up here.
                page.findViewById(R.id.artist_names).setTranslationX(-position * page.getWidth() * 0.35f);
                page.findViewById(R.id.player_controls_container).setTranslationX(-position * page.getWidth() * 1f);
                page.findViewById(R.id.mix_name_text_view).setTranslationX(-position * page.getWidth() * 0.4f);
                page.findViewById(R.id.image).setTranslationX(-position * page.getWidth() * 0.3f);
                page.findViewById(R.id.waveform).setTranslationX(-position * page.getWidth() * 0.7f);
            }
        });
        // The margin is set on the first pre-draw, once the pager and window have been measured.
        setTrackPagerMargins(mTracksPager);
        // Loader id 0 with no arguments; this fragment handles its callbacks.
        getLoaderManager().initLoader(0, null, this);

        mActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    private void setTrackPagerMargins(final View viewPager) {
        ViewTreeObserver vto = viewPager.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself at once, so the margin is applied only once, and
                // returning false cancels this drawing pass so the next one uses the new margin.
                viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                float peakHeight = 0f;
                float headerHeight = getActivity().getResources().getDimensionPixelOffset(R.dimen.queue_peak);
                float actionbarHeight = getActivity().getResources().getDimensionPixelOffset(R.dimen.full_player_actionbar_height);
                float margin = getActivity().getResources().getDimensionPixelOffset(R.dimen.default_page_margin) / 2f;
                float contentHeight = getActivity().getWindow().findViewById(android.R.id.content).getHeight();
                float pagerWidth = viewPager.getMeasuredWidth();
                float difference = pagerWidth - (contentHeight - peakHeight - headerHeight - actionbarHeight - margin);
                float positiveDifference = Math.max(0, difference);
                float negativePageMargin = -positiveDifference;

                // A fixed margin of -50 px makes neighbouring pages overlap by 50 px.
                mTracksPager.setPageMargin(-50);
                return false;
            }
        });
    }
    @Override
    protected void handleCurrentTrackPreparing(Sound preparingSound, boolean causedByUserAction, boolean fromObserver) {
        updateViewPagerTrack(TrackPlayingState.PREPARING);
        setupSound(preparingSound);
    }

    @Override
    protected void handleCurrentTrackPlaying(Sound playingSound, boolean fromObserver) {
        setupSound(playingSound);
        updateViewPagerTrack(TrackPlayingState.PLAYING);
    }

    @Override
    protected void handleCurrentTrackPaused(Sound pausedSound, boolean fromObserver) {
        setupSound(pausedSound);
        updateViewPagerTrack(TrackPlayingState.PAUSED);
    }

    @Override
    protected void handleNoTracksPlaying() {
        updateViewPagerTrack(TrackPlayingState.STOPPED);
    }

    @Override
    protected void handleCurrentPlaytime(int playtimeMilli) {
        updateViewPagerProgress(playtimeMilli);
    }

    private void setupSound(Sound sound) {
        RequestCreator rp = ImageUtils.createImageRequestCreator(getActivity(), sound, ImageSizeType.original());
        rp.into(this);
    }

    private void updateViewPagerTrack(TrackPlayingState trackPlayingState) {
        // Children are only the pages the pager currently holds, and each tag has to be a
        // ViewHolder made by the adapter's newView.
        if (mTracksPager != null && mTracksPager.getChildCount() > 0) {
            for (int i = 0; i < mTracksPager.getChildCount(); i++) {
                View v = mTracksPager.getChildAt(i);
                PaletteTracksPagerAdapter.ViewHolder holder = (PaletteTracksPagerAdapter.ViewHolder) v.getTag();
                holder.updateSoundState(trackPlayingState);
            }
        }
    }

    private void updateViewPagerProgress(int progress) {
        if (mTracksPager != null && mTracksPager.getChildCount() > 0) {
            for (int i = 0; i < mTracksPager.getChildCount(); i++) {
                Log.d(TAG, "updateProgress for " + i);
                View v = mTracksPager.getChildAt(i);
                PaletteTracksPagerAdapter.ViewHolder holder = (PaletteTracksPagerAdapter.ViewHolder) v.getTag();
                // Child order does not follow adapter position, so the position stored in bindView
                // picks out the visible page.
                if (holder.position == mTracksPager.getCurrentItem()) {
                    holder.updateProgress(progress);
                }
            }
        }
    }
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Reads the whole playing queue with all columns and no filter, ordered by _id ascending,
        // so the order of pages follows _id.
        return new CursorLoader(getActivity(), BeatportDatabaseProvider.Uris.PLAYING_QUEUE, null, "", null, "_id ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        boolean isEmpty = mTracksPagerAdapter.getCount() == 0;

        // Each delivery replaces the adapter's data with the new cursor.
        mTracksPagerAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Swapping in null makes the adapter let go of the loader's cursor when the loader is
        // reset.
        mTracksPagerAdapter.swapCursor(null);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        // Only the muted swatch is used; with no such swatch, or once the fragment has lost its
        // activity, the status bar stays as it is.
        PaletteUtils.generateAsyncCached(bitmap, new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch swatch = palette.getMutedSwatch();
                // The palette is made asynchronously, so the player may be gone when it arrives.
                if (swatch != null && getActivity() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // setStatusBarColor exists only from Lollipop, so earlier versions keep
                        // the default bar.
                        getBaseActivity().getWindow().setStatusBarColor(swatch.getRgb());
                    }
                }
            }
        });
    }

    /**
     * Failed and pending loads change nothing, so the status bar keeps its previous colour.
     */
    @Override public void onBitmapFailed(Drawable drawable) {  }

    @Override public void onPrepareLoad(Drawable drawable) {  }

    /**
     * Page-change listener for the pager; it overrides only onPageScrolled, which therefore
     * replaces the parent's version.
     */
    public class PaletteTrackPagerChangeListener extends TracksPagerChangeListener {

        public PaletteTrackPagerChangeListener(Context context) {
            super(context);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            AccelerateDecelerateInterpolator adInterpolator = new AccelerateDecelerateInterpolator();
        }
    }
}
