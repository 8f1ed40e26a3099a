/*
 * Cursor adapter for track rows; the static factories choose the row layout through anonymous
 * subclasses, one for plain lists and one for the queue. bindView fills each row from named cursor
 * columns with artwork, title, mix name, artists, a playing indicator and an options menu for the
 * row's Sound. getView slides rows in from above, but only for positions that fit on the first
 * screen, a count the constructor computes once from the display height and dimension resources.
 */
package com.lanvano.beatport.playback.queue;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.PlaybackService;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.storage.BeatportDatabaseUtils;
import com.lanvano.beatport.utils.ActivityUtils;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.PaletteUtils;
import com.lanvano.beatport.utils.SimplePicassoTarget;
import com.lanvano.beatport.widgets.SoundPopupMenu;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class TracksCursorAdapter extends CursorAdapter {

    private static final String TAG = TracksCursorAdapter.class.getSimpleName();
    private static final String ANIMATION_TAG = "Animation Occurred";

    private final LayoutInflater inflater;
    private final int visibleRowCount;
    private final int screenHeight;
    private OnRowLayoutListener rowLayoutListener;
    private int backgroundColor;
    boolean animationEnabled = true;


    /**
     * Flag 0 passed to the superclass registers no automatic requery or content observer.
     */
    public TracksCursorAdapter(Context context, Cursor c) {
        super(context, c, 0);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The display height is read once, so screenHeight and visibleRowCount stay fixed for the
        // adapter's lifetime, including after a rotation.
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        Point point = new Point();
        d.getSize(point);
        screenHeight = point.y;
        int contentHeight = screenHeight - ActivityUtils.getContentHeightUnderStatusBar(this.context);
        // Float division keeps the partial row before ceil: a 1800 px content height, 200 px
        // action bar and 150 px cells give 1600 / 150 = 10.67, which becomes 11, so a partly shown
        // row also animates.
        visibleRowCount = (int) Math.ceil((contentHeight - this.context.getResources().getDimensionPixelOffset(R.dimen.full_player_actionbar_height)) / (float) context.getResources().getDimensionPixelOffset(R.dimen.queue_item_cell_size));
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // No track is playing, fall back to a black background
        if (PlaybackService.getCurrentTrack(context) == null) {
            backgroundColor = context.getResources().getColor(android.R.color.black);
        }
        return super.swapCursor(newCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated against the parent for its layout params but not attached, because the list
        // adds the row itself.
        return inflater.inflate(getLayoutId(), parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass creates or reuses the row and binds it through newView and bindView.
        View returnView = super.getView(position, convertView, parent);

        // A row animates only if it is new, or recycled without ANIMATION_TAG, and lies within the
        // first screen, so rows scrolled in later and re-bound views do not replay the slide.
        boolean isVisible = (convertView == null || convertView.getTag() != ANIMATION_TAG) && position < visibleRowCount;

        if (isVisible) {
            returnView.setTag(ANIMATION_TAG);
            returnView.setTranslationY(-screenHeight);
            // Each row starts a full screen height above its place and drops in, delayed 25 ms per
            // position: row 4 starts after 100 ms.
            returnView.animate()
                    .translationY(0)
                    .setStartDelay(position * 25)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(300)
                    .start();
        }
        // Set on every row so that a recycled view is shown whether or not it animates.
        returnView.setVisibility(View.VISIBLE);
        return returnView;
    }

    public void setOnRowLayoutListener(OnRowLayoutListener listener) {
        rowLayoutListener = listener;
    }

    /**
     * Bind cursor data of a track to the row views.
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // Assemble the cursor contents
        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        String imageUrl = cursor.getString(cursor.getColumnIndex("label_small_image"));
        final TextView trackTitleTextView = (TextView) view.findViewById(android.R.id.text1);
        final TextView trackArtistsTextView = (TextView) view.findViewById(android.R.id.text2);
        final TextView remixTextView = (TextView) view.findViewById(R.id.remix_text_view);
        String mixName = cursor.getString(cursor.getColumnIndex("mix_name"));
        remixTextView.setText(Sound.getFormattedMixName(mixName, true));

        ImageSizeType sizeType = ImageSizeType.resizeDimen(R.dimen.queue_album_size, R.dimen.queue_album_size);
        // The placeholder album image shows until Picasso delivers the artwork, resized to the
        // queue album dimension.
        ImageUtils.createImageRequestCreator(context, imageUrl, R.drawable.placeholder_album, sizeType).into(imageView);

        String trackTitle = cursor.getString(cursor.getColumnIndex("name"));
        trackTitleTextView.setText(trackTitle);

        View v = view.findViewById(R.id.playing_indicator);
        String playState = cursor.getString(cursor.getColumnIndex("is_currently_playing"));
        // The indicator is hidden for a missing state or STOPPED and shown for any other stored
        // state; INVISIBLE keeps its space so the row layout does not shift.
        if (playState == null || playState.equals(BeatportDatabaseProvider.TrackPlayingState.STOPPED.name())) {
            v.setVisibility(View.INVISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
        String artistsString = cursor.getString(cursor.getColumnIndex("artists_display_string"));
        trackArtistsTextView.setText(artistsString);
        try {
            // If building the Sound fails, the exception is printed and this bind sets no click
            // listener on the options button.
            final Sound sound = BeatportDatabaseUtils.getTrackFromCursor(cursor);
            if(sound != null) {
                view.findViewById(R.id.extra_options_menu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu needs the context passed to bindView to be a BaseActivity; any
                        // other context fails this cast on the click.
                        new SoundPopupMenu(((BaseActivity) context), v, sound).show();
                    }
                });
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public void setBackgroundColor(int backgroundColor) {
    }

    Target paletteTarget = new SimplePicassoTarget() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            PaletteUtils.generateAsyncCached(bitmap, new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    ArgbEvaluator evaluator = new ArgbEvaluator();
                    backgroundColor = (Integer) evaluator.evaluate(0.8f, palette.getMutedColor(Color.BLACK), context.getResources().getColor(R.color.queue_background_shade));
                    notifyDataSetChanged();
                }
            });
        }
    };
    private Context context;

    /**
     * Plain-list rows use track_list_item; createNewOnBeatportTracksCursorAdapter returns this
     * same kind of adapter.
     */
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

    /**
     * Queue rows use queue_list_item; this is the adapter QueueFragment creates.
     */
    public static TracksCursorAdapter createNewQueueTracksCursorAdapter(Context context) {
        return new TracksCursorAdapter(context, null) {
            @Override
            public int getLayoutId() {
                return R.layout.queue_list_item;
            }
        };
    }

    /**
     * Read by newView on every inflation, so each subclass fixes the row layout for all of its
     * rows.
     */
    public abstract int getLayoutId();

    public interface OnRowLayoutListener {
        void onRowLayout(int fullyVisibleItemCount, int screenLastChildTop);
    }

}
