/*
 * Feeds a ViewPager of tracks from a database cursor. newView inflates a track item and tags it
 * with a ViewHolder, and bindView fills that holder from the cursor row with album art, titles and
 * the adapter's click listener. Binding skips the rebuild when the row's api_id matches the one
 * the holder already shows; otherwise it resets the holder's position, color listener and color
 * before reloading. Album art is loaded twice from one request: once into the holder's Picasso
 * target, which derives two colors from the bitmap and reports them through ColorLoaderListener,
 * and once into the image view.
 */
package com.lanvano.beatport.playback;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.CursorRecyclingPagerAdapter;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.storage.BeatportDatabaseUtils;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.PaletteUtils;
import com.lanvano.beatport.utils.SimplePicassoTarget;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.utils.UiUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class TracksPagerAdapter extends CursorRecyclingPagerAdapter {

    public TracksPagerAdapter(Context context) {
        this(context, null);
    }

    public TracksPagerAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final View rootView = mInflater.inflate(R.layout.track_pager_item, viewGroup, false);
        rootView.setTag(new ViewHolder(rootView));
        return rootView;
    }

    @Override
    protected void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        String newApiTrackId = cursor.getString(cursor.getColumnIndex("api_id"));

        // A recycled holder that already shows this track keeps its image and titles and only
        // re-sends its current colors to whatever listener it holds. A null api_id never matches,
        // so such rows are always fully rebound.
        if (newApiTrackId != null && newApiTrackId.equals(viewHolder.apiId)) {
            // not need to re-create the views, for the same track
            viewHolder.informListenerOfColorChange();
            return;
        }

        // apiId is stored before the load, so the next bind of the same row takes the early return
        // above.
        viewHolder.apiId = newApiTrackId;
        // resetHolder clears the color listener, so a caller that wants color updates must set
        // holder.listener after binding.
        resetHolder(cursor, viewHolder);
        try {
            Sound track = BeatportDatabaseUtils.getTrackFromCursor(cursor);

            // fill the images
            Point windowSize = UiUtils.getWindowSize(context);
            // The request asks for a square sized to the window width, for example 1080 by 1080 on
            // a window 1080 pixels wide.
            RequestCreator imageRequestCreator = ImageUtils.createImageRequestCreator(context,
                    track.getImageUrl(),
                    R.drawable.placeholder_album,
                    ImageSizeType.resize(windowSize.x, windowSize.x));
            // The target load is issued before centerCrop is added to the same creator. The
            // palette is therefore computed from the resized but uncropped image, while the image
            // view gets the cropped one.
            imageRequestCreator.into(viewHolder.albumArtTarget);
            imageRequestCreator.centerCrop().into(viewHolder.mAlbumImageView);

            boolean isNameValid = StringUtils.isValidNotEmptyString(track.name);
            boolean isArtistsValid = StringUtils.isValidNotEmptyString(track.getArtistNamesString());
            boolean isMixNameValid = StringUtils.isValidNotEmptyString(track.mix_name);
            viewHolder.mSongNameTextView.setText(track.name);
            viewHolder.mArtistNameTextView.setText(track.getArtistNamesString());
            viewHolder.mMixNameTextView.setText(track.mix_name);

            // order the title views: non-empty titles first, then the empty ones
            List<TextView> titleViews = new ArrayList<>(3);
            // Example: a name, empty artists and a mix name give the order song name, mix name,
            // artist names.
            if (isNameValid)
                titleViews.add(viewHolder.mSongNameTextView);
            if (isArtistsValid)
                titleViews.add(viewHolder.mArtistNameTextView);
            if (isMixNameValid)
                titleViews.add(viewHolder.mMixNameTextView);
            if (!isNameValid)
                titleViews.add(viewHolder.mSongNameTextView);
            if (!isArtistsValid)
                titleViews.add(viewHolder.mArtistNameTextView);
            if (!isMixNameValid)
                titleViews.add(viewHolder.mMixNameTextView);

            // The three text views are detached and re-added in the new order, so the wrapper ends
            // up holding exactly these three children.
            viewHolder.mTitlesWrapper.removeAllViews();
            for (TextView titleView : titleViews)
                viewHolder.mTitlesWrapper.addView(titleView);

            // The listener is copied on every full bind. A listener set later through
            // setOnClickListener therefore reaches a holder only when that holder is next rebound
            // for a different track.
            viewHolder.trackInfoClickListener = clickListener;
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Records the cursor row as the holder's position and drops its color listener. mColor becomes
     * GRAY until a palette arrives, while mSecondColor keeps its previous value.
     */
    private void resetHolder(Cursor c, ViewHolder holder) {
        holder.mPosition = c.getPosition();

        holder.listener = null;
        holder.mColor = Color.GRAY;
    }

    // static members

    static long lastLoadTimeMs = 0;
    static long lastUpdateTimeMs = 0;

    private static final String logTag = TracksPagerAdapter.class.getSimpleName();

    private View.OnClickListener clickListener;

    protected final LayoutInflater mInflater;

    public static class ViewHolder {
        @Bind(R.id.image)
        public ImageView mAlbumImageView;
        @Bind(R.id.image_view_container)
        public ViewGroup mImageViewContainer;
        @Bind(R.id.song_name)
        public TextView mSongNameTextView;
        @Bind(R.id.mix_name_text_view)
        public TextView mMixNameTextView;
        @Bind(R.id.artist_names)
        public TextView mArtistNameTextView;
        @Bind(R.id.player_titles_container)
        public ViewGroup mTitlesContainer;
        @Bind(R.id.player_titles_wrapper)
        public ViewGroup mTitlesWrapper;
        @Bind(R.id.info_icon)
        public View infoIcon;

        @Nullable
        String apiId = null;
        /**
         * These are the colors before any bind. A generated palette falls back to BLACK and WHITE
         * when it lacks a muted or a light muted swatch.
         */
        public int mColor = Color.BLACK;
        public int mSecondColor = Color.WHITE;

        public int mPosition;

        public int pagerMargins=0;

        View.OnClickListener trackInfoClickListener;
        public ColorLoaderListener listener;
        /**
         * Generates the bitmap's palette asynchronously, stores the muted and light muted colors,
         * then notifies whichever listener the holder has at that moment, which may be null.
         */
        Target albumArtTarget = new SimplePicassoTarget() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                PaletteUtils.generateAsyncCached(bitmap, new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        mColor = palette.getMutedColor(Color.BLACK);
                        mSecondColor = palette.getLightMutedColor(Color.WHITE);

                        informListenerOfColorChange();
                    }
                });
            }
        };

        public ViewHolder(View rootView) {
            ButterKnife.bind(this, rootView);
            updateViewMargins();
        }

        @OnClick(R.id.track_pager_item_linear_layout)
        public void onTrackInfoClicked() {
            if (trackInfoClickListener != null)
                trackInfoClickListener.onClick(null);
        }

        public void informListenerOfColorChange() {
            if (listener != null)
                listener.ColorLoaded(mColor, mSecondColor);
        }

        public void setMargin(int margins, Context context) {
            this.pagerMargins = margins;
            updateViewMargins();
        }

        /**
         * Only the left and right padding take pagerMargins. The title container keeps its top and
         * bottom padding, while the image container's vertical padding is set to zero.
         */
        public void updateViewMargins() {
            mImageViewContainer.setPadding(pagerMargins,0,pagerMargins,0);
            mTitlesContainer.setPadding(pagerMargins, mTitlesContainer.getPaddingTop(),
                        pagerMargins, mTitlesContainer.getPaddingBottom());
        }
    }

    public interface ColorLoaderListener {
        void ColorLoaded(int color, int secondColor);
    }
}
