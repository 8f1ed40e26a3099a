/*
 * Pager adapter that turns each cursor row of sounds into a player page whose colours follow the
 * track's cover image. newView inflates the page and tags its root with a ViewHolder. bindView
 * runs the parent's binding, reads a Sound from the row, fills titles, waveform and duration,
 * resets colours to grey defaults, then loads the cover with Picasso and recolours the page from
 * the palette of the loaded bitmap. The holder keeps the bound cursor position so the player
 * fragment can find the visible page, and its update and click methods let the fragment show
 * playback state and let taps send commands to PlaybackService.
 */
package com.lanvano.beatport.playback;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanvano.beatport.R;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.storage.BeatportDatabaseProvider.TrackPlayingState;
import com.lanvano.beatport.storage.BeatportDatabaseUtils;
import com.lanvano.beatport.utils.PaletteUtils;
import com.lanvano.beatport.utils.SimplePicassoTarget;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.widgets.WaveformView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PaletteTracksPagerAdapter extends TracksPagerAdapter {
    private static final String TAG = PaletteTracksPagerAdapter.class.getSimpleName();
    public PaletteTracksPagerAdapter(Context context) {
        super(context);
    }

    public PaletteTracksPagerAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    protected View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false leaves adding the page to parent to the pager; parent only supplies layout
        // parameters.
        View v = mInflater.inflate(R.layout.palette_track_pager_item, parent, false);
        // The holder lives in the view's tag; bindView and the player fragment read it back with
        // getTag and cast it, so every page view has to come from here.
        v.setTag(new ViewHolder(v));
        return v;
    }

    @Override
    protected void bindView(View v, Context context, Cursor cursor) {
        super.bindView(v, context, cursor);
        final ViewHolder holder = (ViewHolder) v.getTag();
        // Kept so the fragment can compare it with the pager's current item and send progress only
        // to the visible page; the third row, for example, gives position 2.
        holder.position = cursor.getPosition();
        // Any exception while reading or binding is only logged, so a bad row leaves the page
        // partly filled instead of crashing the pager.
        try {
            final Sound sound = BeatportDatabaseUtils.getObjectFromCursor(cursor, Sound.class);
            holder.mSongTextView.setText(sound.getSongName());
            holder.mArtistTextView.setText(sound.getArtistNamesString());
            holder.mMixTextView.setText(sound.getFormattedMixName(false));
            holder.mWaveformView.setWaveForm(sound.waveform);
            holder.mWaveformView.setMax(sound.duration);
            holder.mFullTime.setText(sound.getDurationString());

            // Defaults are applied before the cover loads, so a reused page drops the previous
            // track's palette, and they remain when no swatch is found.
            holder.mPlayerControl.setBackgroundColor(Color.GRAY);
            holder.mTitlesBackground.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
            holder.mSliderBackground.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
            holder.mWaveformView.setBackColor(context.getResources().getColor(R.color.slider_background_color_dark));
            holder.mWaveformView.setFrontColor(context.getResources().getColor(R.color.default_front_waveform_color));

            // While the user drags the waveform, artist and song names fade out over 300 ms and
            // fade back in on release; progress changes need no handling here.
            holder.mWaveformView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    holder.mArtistTextView.animate().alpha(0f).setDuration(300).start();
                    holder.mSongTextView.animate().alpha(0f).setDuration(300).start();

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    holder.mArtistTextView.animate().alpha(1f).setDuration(300).start();
                    holder.mSongTextView.animate().alpha(1f).setDuration(300).start();
                }
            });

            // The target is stored in the holder because Picasso holds targets only weakly, and
            // without this reference it could be collected before the bitmap arrives.
            holder.imageTarget = new SimplePicassoTarget() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    PaletteUtils.generateAsyncCached(bitmap, new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            // The muted swatch colours the title area, the slider and the
                            // waveform; if the image has none, the grey defaults set above stay.
                            Palette.Swatch swatch = palette.getMutedSwatch();
                            if (swatch != null) {
                                holder.mTitlesBackground.setBackgroundColor(swatch.getRgb());
                                holder.mSliderBackground.setBackgroundColor(swatch.getRgb());
                                holder.mSongTextView.setTextColor(swatch.getTitleTextColor());
                                holder.mMixTextView.setTextColor(swatch.getTitleTextColor());
                                holder.mArtistTextView.setTextColor(swatch.getTitleTextColor());
                                // The unplayed layer keeps the dark slider colour and the played
                                // layer takes the title text colour, so progress stays visible.
                                holder.mWaveformView.setBackColor(holder.mWaveformView.getResources().getColor(R.color.slider_background_color_dark));
                                holder.mWaveformView.setFrontColor(swatch.getTitleTextColor());
                            }

                            palette.getVibrantSwatch();

                            // The dark muted swatch colours the controls bar and its time labels
                            // on its own, so either swatch can apply without the other.
                            Palette.Swatch swatchControls = palette.getDarkMutedSwatch();
                            if (swatchControls != null) {
                                holder.mPlayerControl.setBackgroundColor(swatchControls.getRgb());
                                holder.mCurrentTime.setTextColor(swatchControls.getTitleTextColor());
                                holder.mFullTime.setTextColor(swatchControls.getTitleTextColor());
                            }
                        }
                    });
                }
            };
            // The load starts only after imageTarget is set, because Picasso can deliver a
            // memory-cached bitmap straight away inside this call.
            Picasso.with(context).load(sound.getImageUrl()).into(holder.imageTarget);
        } catch (Exception e) {
            Log.i(TAG, " " + e.getClass().getSimpleName() + ": " + e.toString());
        }
    }

    public static class ViewHolder {
        @InjectView(R.id.slider_background_view) View mSliderBackground;
        @InjectView(R.id.titles_background) View mTitlesBackground;
        @InjectView(R.id.artist_names) TextView mArtistTextView;
        @InjectView(R.id.song_name) TextView           mSongTextView;
        @InjectView(R.id.mix_name_text_view) TextView           mMixTextView;
        @InjectView(R.id.player_controls_container) View          mPlayerControl;
        @InjectView(R.id.waveform) WaveformView        mWaveformView;
        @InjectView(R.id.play_pause_button) ImageView         mPlayPauseImageView;
        @InjectView(R.id.current_time) TextView           mCurrentTime;
        @InjectView(R.id.full_time) TextView           mFullTime;
        /**
         * Null until bindView has run for this holder.
         */
        public Integer position;

        /**
         * Taken from the inflated view and used to send playback commands to PlaybackService.
         */
        Context context;

        Target imageTarget;
        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
            this.context = view.getContext();
        }

        /**
         * PAUSED and STOPPED show the play icon, PLAYING and PREPARING the pause icon; any other
         * value, null included, leaves the icon as it is.
         */
        public void updateSoundState(BeatportDatabaseProvider.TrackPlayingState trackPlayingState) {
            if (trackPlayingState == TrackPlayingState.PAUSED
                || trackPlayingState == TrackPlayingState.STOPPED) {
                mPlayPauseImageView.setImageResource(R.drawable.miniplayer_ic_play);
            } else if (trackPlayingState == TrackPlayingState.PLAYING) {
                mPlayPauseImageView.setImageResource(R.drawable.miniplayer_ic_pause);
            } else if (trackPlayingState == TrackPlayingState.PREPARING) {
                mPlayPauseImageView.setImageResource(R.drawable.miniplayer_ic_pause);
            }
        }

        /**
         * The fragment passes playtime in milliseconds; it moves the waveform and the time label
         * together.
         */
        public void updateProgress(int songProgress) {
            mWaveformView.setProgress(songProgress);
            mCurrentTime.setText(StringUtils.getPlaytimeString(songProgress));
        }

        /**
         * Taps only send an intent to PlaybackService; the icon changes later, when
         * updateSoundState is called with the new state.
         */
        @OnClick(R.id.play_pause_button)
        public void onPlayPausePressed() {
            context.startService(PlaybackService.createPlayPauseIntent(context));
        }

        @OnClick(R.id.next_button)
        public void onNextPressed() {
            context.startService(PlaybackService.createPlayNextIntent(context));
        }
        @OnClick(R.id.previous_button)
        public void onPreviousPressed() {
            context.startService(PlaybackService.createPlayPreviousIntent(context));
        }
    }
}
