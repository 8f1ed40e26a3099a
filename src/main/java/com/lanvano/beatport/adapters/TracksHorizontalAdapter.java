/*
 * Shows the sounds of a SoundCollection in a horizontal row. Each item has its play state,
 * hearting and optional metadata. For ranked collections it also shows a chart position whose
 * color fades from pink toward the title color down the list. Tapping a playable sound hands the
 * collection and that sound to the playback service; tapping an unplayable one shows a dialog. The
 * collection and its ranked flag live beside the items, so replacing items through the
 * two-argument setItems keeps them in step. Binding casts the activity to BaseActivity.
 */
package com.lanvano.beatport.adapters;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.dialogs.NotPlayableSoundDialogHelper;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.playback.PlaybackServiceIntentBuilder;
import com.lanvano.beatport.storage.observers.NowPlayingObserver;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.RippleView;
import com.lanvano.beatport.utils.UiUtils;
import com.lanvano.beatport.widgets.ClippedSquareImageView;
import com.lanvano.beatport.widgets.HeartingImageView;
import com.lanvano.beatport.widgets.HeartingTextView;
import com.lanvano.beatport.widgets.PlayPauseImageView;
import com.lanvano.beatport.widgets.SoundPopupMenu;

import java.util.List;

public class TracksHorizontalAdapter extends HorizontalListAdapter<Sound, TracksHorizontalAdapter.ViewHolder> {
    private static final String TAG = TracksHorizontalAdapter.class.getSimpleName();

    private Activity activity;
    private SoundCollection collection;
    /**
     * Cached from the collection's type; it decides whether chart positions and clipped corners
     * show.
     */
    private boolean ranked;

    /**
     * Both colors are read once, at construction, as the two ends of the chart-position fade.
     */
    private final int pinkColor;
    private final int titleTextColor;

    public TracksHorizontalAdapter(Activity context, SoundCollection collection) {
        super(context, collection.getItems());
        this.activity = context;
        this.collection = collection;
        // Throws if the collection's metadata or type is null.
        this.ranked = this.collection.getMetadata().getType().isRanked();

        pinkColor = context.getResources().getColor(R.color.beatport_pink);
        titleTextColor = context.getResources().getColor(R.color.listing_title_text_color);
    }

    /**
     * Still replaces the items but logs an error, because collection and ranked stay unchanged and
     * may no longer match the new list.
     */
    @Override
    public void setItems(List<Sound> sounds) {
        Log.e(TAG, "Use setItems(items,collection) for TrackHorizontalAdapter!");
        super.setItems(sounds);
    }

    /**
     * Collection and ranked are swapped in before the items, so later binds and taps use the
     * collection that matches the list.
     */
    public void setItems(final List<Sound> sounds, SoundCollection soundCollection) {
        this.collection = soundCollection;
        this.ranked = this.collection.getMetadata().getType().isRanked();
        super.setItems(sounds);
    }

    @Override
    protected void populateViewHolder(final ViewHolder holder, Sound sound, int position) {
        // Null entries are skipped, so a recycled holder keeps whatever it showed before,
        // including its previous sound.
        if (sound == null) {
            return;
        }

        // Kept on the holder so that the extra-options popup menu can act on this sound.
        holder.setSound(sound);

        NowPlayingObserver nowPlayingObserver = ((BaseActivity) activity).getNowPlayingObserver();
        // Ties the play/pause icon to the activity's now-playing observer for this sound's id.
        holder.playStatusImageView.setupView(nowPlayingObserver, sound.id);

        holder.nameTextView.setText(sound.getSongName());
        holder.artistTextView.setText(sound.getArtistNamesString());

        if (ranked) {
            holder.imageView.setClippedCorner(true);
            holder.mChartPosition.setVisibility(View.VISIBLE);
            // Positions are 1-based, so position 0 shows "1".
            holder.mChartPosition.setText(String.valueOf(position + 1));

            // blend the position color from pink towards the title color down the list
            Integer color = (Integer) new ArgbEvaluator().evaluate((float) position / getItemCount(),
                    pinkColor, titleTextColor);
            // The fraction is position / item count. With 10 items, position 0 is pure pink and
            // position 5 is halfway between the colors. The last item stops at 9/10 and never
            // reaches the title color exactly.
            holder.mChartPosition.setTextColor(color);
        } else {
            holder.imageView.setClippedCorner(false);
            holder.mChartPosition.setVisibility(View.GONE);
        }

        // Unplayable sounds get a disabled-color foreground over the ripple view. Playable ones
        // clear it, which matters because holders are reused.
        if (sound.isPlayable()) {
            holder.rippleView.setForeground(null);
        } else {
            holder.rippleView.setForeground(new ColorDrawable(getContext().getResources().getColor(R.color.disabled_item_foreground)));
        }

        // Duration, play count and heart count show only for full sounds; otherwise the whole
        // metadata container is hidden.
        boolean isFullSound = sound.isFullSound();
        if (isFullSound) {
            holder.trackMetadataContainer.setVisibility(View.VISIBLE);
            holder.durationTextView.setText(sound.getDurationString());
            holder.playCountTextView.setText(sound.getPlaysCountString());
            holder.heartCountTextView.setupView(sound);
        } else {
            holder.trackMetadataContainer.setVisibility(View.GONE);
        }

        holder.mixFormatTextView.setVisibility(View.GONE);
        // show the formatted mix name when there is one
        String mixName = sound.getFormattedMixName(true);
        if (mixName == null || mixName.isEmpty()) {
            holder.mixTextView.setVisibility(View.GONE);
        } else {
            holder.mixTextView.setText(mixName);
            holder.mixTextView.setVisibility(View.VISIBLE);
        }
        holder.heartView.setupView(sound);

        ImageUtils.createImageRequestCreator(getContext(), sound, ImageSizeType.resizeDimen(R.dimen.horizontal_album_size, R.dimen.horizontal_album_size))
                .into(holder.imageView);
    }

    @Override
    protected void onItemClick(Sound sound) {
        // Reports the collection title and the sound id before asking the playback service to play
        // this collection with the tapped sound.
        if (sound.isPlayable()) {
            // analytics
            AnalyticsManager.getInstance().trackPlaySong(collection.getMetadata().getTitle(activity), sound.id, AnalyticsManager.PlaybackAction.CellTap, activity);

            Intent intent = PlaybackServiceIntentBuilder.createPlaylistIntent(getContext(), collection, sound);
            activity.startService(intent);
        } else {
            // Nothing is sent to playback here; the dialog receives the sound's playable status
            // instead.
            NotPlayableSoundDialogHelper.showNotPlayableSoundDialog(getContext(), sound.getPlayableStatus());
        }
    }

    @Override
    protected ViewHolder getViewHolder(View view) {
        // Casts the context to BaseActivity, which the holder later passes to SoundPopupMenu.
        return new ViewHolder(view, ((BaseActivity) getContext()));
    }

    @Override
    public int getViewId() {
        return R.layout.track_grid_item;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ripple_view)
        RippleView rippleView;
        @Bind(android.R.id.text1)
        TextView nameTextView;
        @Bind(android.R.id.text2)
        TextView artistTextView;
        @Bind(R.id.chart_postion_text)
        TextView mChartPosition;
        @Bind(R.id.image)
        ClippedSquareImageView imageView;
        @Bind(R.id.hearted_count_textview)
        HeartingTextView heartCountTextView;
        @Bind(R.id.duration)
        TextView durationTextView;
        @Bind(R.id.hearted_imageview)
        HeartingImageView heartView;
        @Bind(R.id.duration_icon)
        View durationIcon;
        @Bind(R.id.remix_text_view)
        TextView mixTextView;
        @Bind(R.id.plays_count)
        TextView playCountTextView;
        @Bind(R.id.track_metadata_container)
        View trackMetadataContainer;
        @Bind(R.id.mix_format)
        TextView mixFormatTextView;
        @Bind(R.id.play_status_image)
        PlayPauseImageView playStatusImageView;
        @Bind(R.id.extra_options_menu)
        ImageView extraOptionsMenu;

        private Sound sound;

        BaseActivity activity;

        public ViewHolder(View view, BaseActivity activity) {
            super(view);
            ButterKnife.bind(this, view);
            this.activity = activity;
            // Tints the options icon light gray and enlarges its touch area by a dimension
            // resource.
            extraOptionsMenu.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
            UiUtils.increaseTouchRect(extraOptionsMenu, view.getResources().getDimensionPixelOffset(
                    R.dimen.extra_options_menu_increase_hit_rectangle_amount));
        }

        public void setSound(Sound sound) {
            this.sound = sound;
        }

        @SuppressWarnings("unused")
        @OnClick(R.id.play_status_image)
        public void onPlayStatusClicked(View v) {
            // The intent is built from the context alone and carries nothing from this row's
            // sound.
            final Context context = v.getContext();
            final Intent intent = PlaybackServiceIntentBuilder.createPlayPauseIntent(context);
            context.startService(intent);
        }

        @SuppressWarnings("unused")
        @OnClick(R.id.extra_options_menu)
        public void onExtraOptionsClicked(View v) {
            // Uses the sound from the last non-null bind; it is null if the holder has never been
            // bound to a sound.
            SoundPopupMenu optionsMenu = new SoundPopupMenu(activity, v, sound);
            optionsMenu.show();
        }
    }
}
