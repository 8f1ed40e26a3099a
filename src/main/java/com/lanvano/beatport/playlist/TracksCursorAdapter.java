/*
 * Fills track rows from a cursor and slides rows in when they are first shown. The two
 * factory-made subclasses choose the row layout: newView inflates it, and bindView fills the name,
 * artists, mix name, artwork and playing indicator from named columns. getView animates each
 * first-screen row once and tags the view, so a recycled view is not animated again. The
 * constructor estimates how many rows fit on screen from the display height.
 */
package com.lanvano.beatport.playlist;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.graphics.Palette;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.PlaybackService;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.utils.ActivityUtils;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.PaletteUtils;
import com.lanvano.beatport.utils.SimplePicassoTarget;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class TracksCursorAdapter extends CursorAdapter {

    private static final String TAG = TracksCursorAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;
    /**
     * The display height in pixels, used both for the row-count estimate and as the slide
     * distance.
     */
    private final int mWindowHeight;
    private Context mContext;

    boolean mViewFirstLoad = true;
    /**
     * getView compares this tag by reference, so any other object, even an equal string, counts as
     * not yet animated.
     */
    private static final String ANIMATION_OCCURRED = "Animation Occurred";
    private final int mOnscreenElementCount;
    private OnRowLayoutListener mListener;

    private int mBackgroundColor;

    public abstract int getLayoutId();

    public TracksCursorAdapter(Context context, Cursor c) {
        super(context, c, 0);
        mContext = context;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Point point = new Point();
        d.getSize(point);

        mWindowHeight = point.y;
        // The display height minus the status-bar content value and the action-bar height, divided
        // by the cell size. For example, with 1920 px, 200 px subtracted in total and a 120 px
        // cell, 1720 / 120 gives 14.
        mOnscreenElementCount = (int) Math.ceil(
                (mWindowHeight - ActivityUtils.getContentHeightUnderStatusBar(mContext) - mContext.getResources().getDimensionPixelOffset(R.dimen.full_player_actionbar_height))
                        / mContext.getResources().getDimensionPixelOffset(R.dimen.queue_item_cell_size));
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // When nothing is playing, the stored colour is reset to black before the new cursor is
        // handed to the base adapter.
        if(PlaybackService.getCurrentTrack(mContext) == null) {
            mBackgroundColor = mContext.getResources().getColor(android.R.color.black);
        }

        return super.swapCursor(newCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return mInflater.inflate(getLayoutId(), viewGroup, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter moves the cursor, reuses convertView or calls newView, and then calls
        // bindView.
        View v = super.getView(position, convertView, parent);
        //Skip out on animating all views
        if ((convertView == null || convertView.getTag() != ANIMATION_OCCURRED) && position < mOnscreenElementCount) {
            v.setTag(ANIMATION_OCCURRED);

            // Each row starts one display height above its place and is delayed 25 ms per
            // position, so row 3 starts after 75 ms.
            v.setTranslationY(-mWindowHeight);

            v.animate().translationY(0f).setStartDelay(position * 25)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(300)
                    .start();
        }

        // Makes the row visible whatever state a reused view arrives in.
        v.setVisibility(View.VISIBLE);

        return v;
    }

    public void setOnRowLayoutListener(OnRowLayoutListener listener) {
        mListener = listener;
    }

    public interface OnRowLayoutListener {
        public void onRowLayout(int position, int height);
    }

    /**
     * Bind all the data needed for this row from the cursor
     *
     * @param context context
     * @param cursor  cursor at the row's position
     */
    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ImageView smallImageView = (ImageView) v.findViewById(R.id.image);
        String smallImageUrl = cursor.getString(cursor
                .getColumnIndex("label_small_image"));

        TextView titleText = (TextView) v.findViewById(android.R.id.text1);
        TextView firstDetailText = (TextView) v.findViewById(android.R.id.text2);
        TextView secondDetailText = (TextView) v.findViewById(R.id.remix_text_view);
        String remix = Sound.getFormattedMixName(cursor.getString(cursor.getColumnIndex("mix_name")), true);

        secondDetailText.setText(remix);

        // Art Work for album, placeholder shown until loaded
        ImageUtils.createImageRequestCreator(context, smallImageUrl, R.drawable.placeholder_album,
                ImageSizeType.resizeDimen(R.dimen.queue_album_size, R.dimen.queue_album_size))
                .into(smallImageView);

        titleText.setText(cursor.getString(cursor.getColumnIndex("name")));
        View playIndicator = v.findViewById(R.id.playing_indicator);

        // The indicator shows for any non-null state other than STOPPED and is hidden for null.
        // INVISIBLE keeps the indicator's space, so row layout does not shift.
        String currentlyPlaying = cursor.getString(cursor.getColumnIndex("is_currently_playing"));
        if(currentlyPlaying != null && !(currentlyPlaying.equals(BeatportDatabaseProvider.TrackPlayingState.STOPPED.name()))) {
            playIndicator.setVisibility(View.VISIBLE);
        } else {
            playIndicator.setVisibility(View.INVISIBLE);
        }

        firstDetailText.setText(cursor.getString(cursor.getColumnIndex("artists_display_string")));
    }

    public void setBackgroundColor(int color) {
    }

    public static TracksCursorAdapter createListTracksCursorAdapter(Context context) {
        return new TracksCursorAdapter(context, null) {
            @Override
            public int getLayoutId() {
                return R.layout.track_list_item;
            }
        };
    }

    public static TracksCursorAdapter createNewOnBeatportTracksCursorAdapter(Context context) {
        return createListTracksCursorAdapter(context);
    }

    public static TracksCursorAdapter createNewQueueTracksCursorAdapter(Context context) {
        return new TracksCursorAdapter(context, null) {
            @Override
            public int getLayoutId() {
                return R.layout.queue_list_item;
            }
        };
    }

    /**
     * Uses the same 80% blend toward queue_background_shade as the queue fragment. It stores the
     * result and calls notifyDataSetChanged, so every visible row is bound again.
     */
    Target mAlbumImageTarget = new SimplePicassoTarget() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            PaletteUtils.generateAsyncCached(bitmap, new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette p) {
                    ArgbEvaluator evaluator = new ArgbEvaluator();
                    mBackgroundColor = (Integer) evaluator.evaluate(.8f, p.getMutedColor(0xFF000000), mContext.getResources().getColor(R.color.queue_background_shade));
                    notifyDataSetChanged();
                }
            });
        }
    };
}
