/*
 * Builds and fills flat track rows for a complex list whose items wrap a Sound. createView
 * inflates the row and stores a ButterKnife-bound ViewHolder as a view tag. bindView reads that
 * holder back and sets artwork, optional rank, a disabled overlay, title, artists, mix name,
 * duration, plays, heart state and mix format. getClickListenerView returns the front frame as the
 * click target.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.hearting.SoundHeartingManager;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.widgets.HeartingImageView;
import com.lanvano.beatport.widgets.HeartingTextView;

import java.util.HashMap;

public class TrackViewHandler implements ComplexViewHandler {

    @Override
    public View createView(Context context, ViewGroup currentParentViewGroup, ComplexPresentationItem item, LayoutInflater inflater, boolean fragmentShown, int position, HashMap<String, Parcelable> viewStates,boolean showRank) {

        View inflatedView = inflater.inflate(R.layout.track_list_item_flat, currentParentViewGroup, false);
        // bindView and getClickListenerView read the holder back from this tag, so any view passed
        // to them must come from createView; otherwise the tag is null and the first holder access
        // fails.
        inflatedView.setTag(R.id.tag_complex_viewholder, new ViewHolder(inflatedView));
        return inflatedView;
    }

    /**
     * Inner holder filled by the generated binder; the three int fields are pixel sizes used to
     * place the divider.
     */
    class ViewHolder {

        @Bind(R.id.front)
        FrameLayout frontView;

        @Bind(R.id.image)
        ImageView albumImage;

        @Bind(R.id.chart_postion_text)
        TextView rankTextView;

        @Bind(R.id.divider)
        View divider;

        @Bind(android.R.id.text1)
        TextView title;

        @Bind(android.R.id.text2)
        TextView subTextView;

        @Bind(R.id.remix_text_view)
        TextView mixTextView;

        @Bind(R.id.plays_count)
        TextView playsTextView;

        @Bind(R.id.mix_format)
        TextView mixType;

        @Bind(R.id.hearted_imageview)
        HeartingImageView heartedImageView;

        @Bind(R.id.hearted_count_textview)
        HeartingTextView heartedTextView;

        @Bind(R.id.heart_button)
        HeartingImageView heartedBackView;

        @Bind(R.id.track_metadata_container)
        View trackMetadataContainer;

        @Bind(R.id.duration)
        TextView durationTextView;

        @Bind(R.id.duration_icon)
        ImageView durationIconImageView;

        @BindDimen(R.dimen.default_page_margin)
        int mDefaultPageMargin;

        @BindDimen(R.dimen.vertical_album_size)
        int mVerticalAlbumSize;

        @BindDimen(R.dimen.track_rank_size)
        int mTrackRankSize;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    @Override
    public void bindView(Activity context, ComplexPresentationItem item, View view, boolean fragmentShown, int position, HashMap<String, Parcelable> viewStates,boolean showRank) {

        final Sound sound = (Sound) item.object;
        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_complex_viewholder);

        // The artwork is requested at the square vertical_album_size dimension and center-cropped
        // into the album view.
        ImageUtils.createImageRequestCreator(context, sound, ImageSizeType.resizeDimen(R.dimen.vertical_album_size, R.dimen.vertical_album_size)).
                centerCrop().into(holder.albumImage);

        // The rank is 1-based, so position 0 shows 1. The divider's left margin is set in both
        // branches and requires its parent to be a FrameLayout. With page margin 16, album 56 and
        // rank 24, it is 16+56+24=96 when the rank is shown and 16*2+56=88 when it is hidden.
        if(showRank) {
            holder.rankTextView.setVisibility(View.VISIBLE);
            String positionText = String.valueOf(position + 1);
            holder.rankTextView.setText(positionText);
             ((FrameLayout.LayoutParams)holder.divider.getLayoutParams()). leftMargin = holder.mDefaultPageMargin + holder.mVerticalAlbumSize + holder.mTrackRankSize ;
        } else {
            holder.rankTextView.setVisibility(View.GONE);
            ((FrameLayout.LayoutParams)holder.divider.getLayoutParams()). leftMargin = holder.mDefaultPageMargin *2 + holder.mVerticalAlbumSize ;
        }

        // Playable sounds clear the foreground, so a row that is bound again does not keep the
        // disabled tint left by an earlier unplayable sound.
        if (sound.isPlayable()) {
            holder.frontView.setForeground(null);
        } else {
            Drawable overlay = new ColorDrawable(context.getResources().getColor(R.color.disabled_item_foreground));
            holder.frontView.setForeground(overlay);
        }

        // A null name becomes empty text, so the title never shows text from an earlier bind.
        String title = "";
        if (sound.name != null)
            title = sound.name;

        holder.title.setText(title);

        String artistNames = sound.getArtistNamesString();
        // getArtistNamesString is expected to return non-null; an empty result hides the subtitle
        // instead of leaving a blank line.
        if (artistNames.isEmpty()) {
            holder.subTextView.setVisibility(View.GONE);
        } else {
            holder.subTextView.setVisibility(View.VISIBLE);
            holder.subTextView.setText(artistNames);
        }

        holder.mixTextView.setText(sound.getFormattedMixName(true));

        //additional info below album
        if(!sound.isFullSound()) {
            holder.trackMetadataContainer.setVisibility(View.GONE);
        } else {
            holder.trackMetadataContainer.setVisibility(View.VISIBLE);

            // A duration of 0 counts as unknown, and the text and its icon are shown or hidden
            // together.
            if(sound.duration != 0) {
                String result = sound.getDurationString();
                holder.durationTextView.setText(result);

                holder.durationTextView.setVisibility(View.VISIBLE);
                holder.durationIconImageView.setVisibility(View.VISIBLE);
            } else {
                holder.durationTextView.setVisibility(View.GONE);
                holder.durationIconImageView.setVisibility(View.GONE);
            }

            holder.playsTextView.setText(sound.getPlaysCountString());
            // The counters and heart views inside the metadata container are set up only for full
            // sounds, since the container is hidden otherwise.
            holder.heartedImageView.setupView(sound);
            holder.heartedTextView.setupView(sound);
        }

        // The format label appears only when type is exactly "mix" and format is non-empty; the
        // null checks run first so equals and isEmpty never see null.
        if(sound.type != null && sound.type.equals("mix") && sound.format != null && !sound.format.isEmpty()) {
            holder.mixType.setVisibility(View.VISIBLE);
            holder.mixType.setText(sound.getMixFormatName(context));
        } else {
            holder.mixType.setVisibility(View.GONE);
        }

        // The heart button is set up for every sound, and its listener is replaced on each bind,
        // so a click acts on the sound currently bound to this row.
        holder.heartedBackView.setupView(sound);
        holder.heartedBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the heart state: the press is tracked first, passing false when
                // unhearting and true when hearting, and then the manager changes the state.
                if(sound.getIsHearted()) {
                AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, false, context);
                    SoundHeartingManager.getInstance().unheart(sound);
                } else {
                AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, true, context);
                    SoundHeartingManager.getInstance().heart(sound);
                }
            }
        });
    }

    @Override
    public View getClickListenerView(View view) {
        // Returns the front frame from the tagged holder, so clicks are attached to the whole
        // front area of the row.
        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_complex_viewholder);
        return holder.frontView;
    }
}
