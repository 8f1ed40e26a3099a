/*
 * Shows a Sound as one row of a complex list and reacts to taps on it. createView inflates the row
 * and stores a ViewHolder under the tag R.id.tag_complex_viewholder. bindView,
 * getClickListenerView and the holder's click handlers all read that holder back, so createView
 * must have run on a view before any of them. bindView fills the row from the item's Sound and
 * switches views between chart, reorder and plain modes. A tap on the row starts the playback
 * service, either for the lone sound or within the section's collection, or shows a not-playable
 * dialog instead.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.dialogs.NotPlayableSoundDialogHelper;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.playback.PlaybackServiceIntentBuilder;
import com.lanvano.beatport.storage.observers.NowPlayingObserver;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.UiUtils;
import com.lanvano.beatport.widgets.HeartingImageView;
import com.lanvano.beatport.widgets.HeartingTextView;
import com.lanvano.beatport.widgets.PlayPauseImageView;
import com.lanvano.beatport.widgets.SoundPopupMenu;

import java.util.HashMap;

public class SoundViewHandler implements ComplexViewHandler {

    /**
     * Of its arguments only activity, parent and inflater are used. activity must be a
     * BaseActivity, or the cast below throws ClassCastException.
     */
    @Override
    public View createView(
            Activity activity,
            ViewGroup parent,
            ComplexPresentationItem item,
            LayoutInflater inflater,
            boolean isBeingDragged,
            int position,
            HashMap<String, Parcelable> savedViewStates,
            boolean isReorderable) {
        // attachToRoot is false so the list adds the row itself; parent is passed only so the
        // layout's params are resolved against it.
        View result = inflater.inflate(R.layout.track_list_item_flat, parent, false);
        // Views are looked up once here, and bindView reuses this holder each time the row is
        // rebound.
        result.setTag(R.id.tag_complex_viewholder, new ViewHolder(result, (BaseActivity) activity));
        return result;
    }

    /**
     * item.object must be a Sound. Each branch below sets visibility in both directions, because a
     * reused row may still show state from an earlier sound.
     */
    @Override
    public void bindView(
            Activity activity,
            ComplexPresentationItem item,
            View view,
            boolean isBeingDragged,
            int position,
            HashMap<String, Parcelable> savedViewStates,
            boolean showChartPosition,
            boolean isReorderable) {
        Sound sound = (Sound) item.object;
        ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.tag_complex_viewholder);
        // Keeps the overflow menu in step with the sound bound most recently, not the one the row
        // was created for.
        viewHolder.setSound(sound);
        NowPlayingObserver observer = ((BaseActivity) activity).getNowPlayingObserver();
        viewHolder.playStatusImageView.setupView(observer, sound.id);

        // Album Art
        ImageUtils.createImageRequestCreator(
                activity,
                sound,
                ImageSizeType.resizeDimen(R.dimen.vertical_album_size, R.dimen.vertical_album_size))
                .centerCrop()
                .into(viewHolder.albumImage);

        // chart position
        if (showChartPosition && !isReorderable) {
            // The rank shows only in chart lists that are not reorderable. position is zero-based,
            // so position 0 shows "1".
            viewHolder.rankTextView.setVisibility(View.VISIBLE);
            viewHolder.rankTextView.setText(String.valueOf(position + 1));
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.divider.getLayoutParams();
            // The divider starts after the margin, album art and rank column. For example, margin
            // 16, album 48 and rank 32 pixels give a leftMargin of 96.
            layoutParams.leftMargin = viewHolder.mDefaultPageMargin + viewHolder.mVerticalAlbumSize + viewHolder.mTrackRankSize;
        } else {
            viewHolder.rankTextView.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.divider.getLayoutParams();
            // Without a rank, a second page margin takes the rank column's place. For example, 2 *
            // 16 + 48 gives 80.
            layoutParams.leftMargin = 2 * viewHolder.mDefaultPageMargin + viewHolder.mVerticalAlbumSize;
        }

        // Unplayable sounds get a colored layer over the whole front view. Setting null clears
        // that layer when the row is reused for a playable sound.
        if (sound.isPlayable()) {
            viewHolder.frontView.setForeground(null);
        } else {
            viewHolder.frontView.setForeground(new ColorDrawable(activity.getResources().getColor(R.color.disabled_item_foreground)));
        }

        // Reorder mode swaps the overflow menu for the reorder and delete buttons.
        if (isReorderable) {
            viewHolder.extraOptionsMenu.setVisibility(View.GONE);
            viewHolder.reorderButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.extraOptionsMenu.setVisibility(View.VISIBLE);
            viewHolder.reorderButton.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.GONE);
        }

        String soundName = "";
        if (sound.name != null)
            soundName = sound.name;
        viewHolder.title.setText(soundName);

        // sub text (artist names)
        String subText = sound.getArtistNamesString();
        // getArtistNamesString must not return null, or isEmpty throws; an empty string hides the
        // line.
        if (subText.isEmpty()) {
            viewHolder.subTextView.setVisibility(View.GONE);
        } else {
            viewHolder.subTextView.setVisibility(View.VISIBLE);
            viewHolder.subTextView.setText(subText);
        }

        // mix text.
        viewHolder.mixTextView.setText(sound.getFormattedMixName(true));

        // Metadata (play count, hearts, length)
        if (!sound.isFullSound()) {
            // For sounds that are not full, the duration, plays and hearts views are not updated,
            // but they are hidden along with their container.
            viewHolder.trackMetadataContainer.setVisibility(View.GONE);
        } else {
            viewHolder.trackMetadataContainer.setVisibility(View.VISIBLE);
            // A duration of 0 is treated as unknown and hides both the text and its icon.
            if (sound.duration != 0) {
                String duration = sound.getDurationString();
                viewHolder.durationTextView.setText(duration);
                viewHolder.durationTextView.setVisibility(View.VISIBLE);
                viewHolder.durationIconImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.durationTextView.setVisibility(View.GONE);
                viewHolder.durationIconImageView.setVisibility(View.GONE);
            }

            // hearted and play count.
            viewHolder.playsTextView.setText(sound.getPlaysCountString());
            viewHolder.heartedTextView.setupView(sound);
            viewHolder.heartedImageView.setupView(sound);
        }

        // mix type
        if (sound.type != null && sound.type.equals("mix") && sound.format != null && !sound.format.isEmpty()) {
            // The null checks run before equals and isEmpty, so a missing type or format hides the
            // line instead of throwing.
            viewHolder.mixType.setVisibility(View.VISIBLE);
            viewHolder.mixType.setText(sound.getMixFormatName(activity));
        } else {
            viewHolder.mixType.setVisibility(View.GONE);
        }
    }

    @Override
    public View getClickListenerView(View view) {
        // Row taps go to the front layout taken from the stored holder, not to the whole row view.
        return ((ViewHolder) view.getTag(R.id.tag_complex_viewholder)).frontView;
    }

    @Override
    public boolean handleOnClick(Activity activity, View view, ComplexPresentationItem item, ComplexPresentationSection containerSection) {
        // A section without a collection plays the sound on its own; otherwise the sound plays in
        // the context of that collection. The tap is always reported as handled.
        if (containerSection.collection == null) {
            playSound((Sound) item.object, activity);
        } else {
            playSoundFromCollection((Sound) item.object, containerSection.collection, activity);
        }

        return true;
    }

    /**
     * Plays the given Sound.
     * This method assumes Sound is NOT part of a larger collection.
     *
     * @param sound    The Sound to play
     * @param activity Activity context.
     */
    private void playSound(@NonNull Sound sound, Activity activity) {
        if (sound.isPlayable()) {
            // There is no collection to name the section, so analytics gets the default section
            // title.
            AnalyticsManager.getInstance().trackPlaySong(AnalyticsManager.DEFAULT_SECTION_TITLE, sound.id,
                    AnalyticsManager.PlaybackAction.CellTap, activity);
            Intent intent = PlaybackServiceIntentBuilder.createPlaylistIntent(activity, sound);
            activity.startService(intent);
        } else {
            NotPlayableSoundDialogHelper.showNotPlayableSoundDialog(activity, sound.getPlayableStatus());
        }
    }

    /**
     * Plays the given Sound on a background thread.
     * This method assumes Sound IS part of a larger collection.
     *
     * @param sound      The Sound to play
     * @param collection The collection container containing the Sound.
     * @param activity   Activity context.
     */
    private void playSoundFromCollection(@NonNull final Sound sound,
                                         final BeatportCollection<Sound> collection,
                                         final Activity activity) {
        // Playability is checked on the calling thread, so the dialog is shown there. Only
        // analytics, intent creation and startService move to a new thread, which is started for
        // each tap.
        if (sound.isPlayable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The collection's title is used as the analytics section name.
                    AnalyticsManager.getInstance().trackPlaySong(collection.getMetadata().getTitle(activity), sound.id,
                            AnalyticsManager.PlaybackAction.CellTap, activity);
                    Intent intent = PlaybackServiceIntentBuilder.createPlaylistIntent(activity, collection, sound);
                    activity.startService(intent);
                }
            }).start();
        } else {
            NotPlayableSoundDialogHelper.showNotPlayableSoundDialog(activity, sound.getPlayableStatus());
        }
    }

    /**
     * Caching of children views
     */
    class ViewHolder {

        /**
         * Fields are package-private so the binder class in the same package can assign them.
         */
        @Bind(R.id.front) FrameLayout frontView;
        @Bind(R.id.image) ImageView albumImage;
        @Bind(R.id.chart_postion_text) TextView rankTextView;
        @Bind(R.id.divider) View divider;
        @Bind(android.R.id.text1) TextView title;
        @Bind(android.R.id.text2) TextView subTextView;
        @Bind(R.id.remix_text_view) TextView mixTextView;
        @Bind(R.id.plays_count) TextView playsTextView;
        @Bind(R.id.mix_format) TextView mixType;
        @Bind(R.id.hearted_count_textview) HeartingTextView heartedTextView;
        @Bind(R.id.hearted_imageview) HeartingImageView heartedImageView;

        @Bind(R.id.track_metadata_container) View trackMetadataContainer;
        @Bind(R.id.duration) TextView durationTextView;
        @Bind(R.id.duration_icon) ImageView durationIconImageView;


        @Bind(R.id.play_status_image) PlayPauseImageView playStatusImageView;

        // Overflow options menu.
        @Bind(R.id.extra_options_menu) ImageView extraOptionsMenu;

        // Reorder only views
        @Bind(R.id.reorder_button) ImageView reorderButton;
        @Bind(R.id.delete_button) ImageView deleteButton;

        /**
         * Pixel sizes that bindView adds up to place the divider's left edge.
         */
        @BindDimen(R.dimen.default_page_margin) int mDefaultPageMargin;
        @BindDimen(R.dimen.vertical_album_size) int mVerticalAlbumSize;
        @BindDimen(R.dimen.track_rank_size) int mTrackRankSize;

        /**
         * Tints the delete button in the constructor.
         */
        @ColorInt @BindColor(R.color.beatport_light_red) int mBeatportRed;

        // Activity to attach popup menu to.
        BaseActivity activity;
        /**
         * Stays null until setSound runs; bindView sets it on every bind.
         */
        private Sound sound;

        public ViewHolder(View view, BaseActivity activity) {
            // Binding has to come first, because the tinting and touch-area steps below use the
            // bound views and mBeatportRed.
            ButterKnife.bind(this, view);
            this.activity = activity;

            // Tint the image buttons.
            reorderButton.setColorFilter(0xff888888, PorterDuff.Mode.SRC_IN);
            extraOptionsMenu.setColorFilter(0xffcccccc, PorterDuff.Mode.SRC_IN);
            deleteButton.setColorFilter(mBeatportRed, PorterDuff.Mode.SRC_IN);

            // getDimensionPixelOffset drops the fraction, and the resulting pixel amount is handed
            // to UiUtils.increaseTouchRect for the overflow icon.
            int touchRectangle = view.getResources().getDimensionPixelOffset(R.dimen.extra_options_menu_increase_hit_rectangle_amount);
            UiUtils.increaseTouchRect(extraOptionsMenu, touchRectangle);
        }

        public void setSound(Sound sound) {
            this.sound = sound;
        }

        @OnClick(R.id.play_status_image)
        public void onPlayStatusClicked(View view) {
            Context context = view.getContext();
            // The intent is built from the context alone and carries nothing about this row's
            // sound.
            Intent intent = PlaybackServiceIntentBuilder.createPlayPauseIntent(context);
            context.startService(intent);
        }



        // TODO - implement sound reorder.
        @OnClick(R.id.reorder_button)
        public void reOrderPressed() {

        }

        @OnClick(R.id.extra_options_menu)
        public void onExtraOptionsClicked(View view) {
            // The menu is anchored to the tapped icon and opens for the sound last passed to
            // setSound.
            SoundPopupMenu menu = new SoundPopupMenu(activity, view, sound);
            menu.show();
        }
    }
}
