/*
 * Wires a SoundViewHandler.ViewHolder to its row layout. bind finds each required view by id in
 * source, casts it to the field's type and stores it on the target, adds debounced click listeners
 * that forward to the holder's handler methods, and reads color and dimension resources into int
 * fields. unbind clears only the view references. bind must run before any holder field is read;
 * ButterKnife.bind, called from the ViewHolder constructor, is what reaches this class.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;
import com.lanvano.beatport.widgets.HeartingImageView;
import com.lanvano.beatport.widgets.HeartingTextView;
import com.lanvano.beatport.widgets.PlayPauseImageView;

public class SoundViewHandler$ViewHolder$$ViewBinder<T extends SoundViewHandler.ViewHolder> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// findRequiredView throws if the id is absent from source, and castView throws if the view
		// is not a FrameLayout. The description string only appears in those error messages.
		target.frontView = finder.<FrameLayout>castView((View) finder.findRequiredView(source, R.id.front, "field 'frontView'"), R.id.front, "field 'frontView'");
		target.albumImage = finder.<ImageView>castView((View) finder.findRequiredView(source, R.id.image, "field 'albumImage'"), R.id.image, "field 'albumImage'");
		target.rankTextView = finder.<TextView>castView((View) finder.findRequiredView(source, R.id.chart_postion_text, "field 'rankTextView'"), R.id.chart_postion_text, "field 'rankTextView'");
		// divider, like trackMetadataContainer below, is stored as a plain View, so no cast is
		// needed.
		target.divider = (View) finder.findRequiredView(source, R.id.divider, "field 'divider'");
		target.title = finder.<TextView>castView((View) finder.findRequiredView(source, android.R.id.text1, "field 'title'"), android.R.id.text1, "field 'title'");
		target.subTextView = finder.<TextView>castView((View) finder.findRequiredView(source, android.R.id.text2, "field 'subTextView'"), android.R.id.text2, "field 'subTextView'");
		target.mixTextView = finder.<TextView>castView((View) finder.findRequiredView(source, R.id.remix_text_view, "field 'mixTextView'"), R.id.remix_text_view, "field 'mixTextView'");
		target.playsTextView = finder.<TextView>castView((View) finder.findRequiredView(source, R.id.plays_count, "field 'playsTextView'"), R.id.plays_count, "field 'playsTextView'");
		target.mixType = finder.<TextView>castView((View) finder.findRequiredView(source, R.id.mix_format, "field 'mixType'"), R.id.mix_format, "field 'mixType'");
		target.heartedTextView = finder.<HeartingTextView>castView((View) finder.findRequiredView(source, R.id.hearted_count_textview, "field 'heartedTextView'"), R.id.hearted_count_textview, "field 'heartedTextView'");
		target.heartedImageView = finder.<HeartingImageView>castView((View) finder.findRequiredView(source, R.id.hearted_imageview, "field 'heartedImageView'"), R.id.hearted_imageview, "field 'heartedImageView'");
		target.trackMetadataContainer = (View) finder.findRequiredView(source, R.id.track_metadata_container, "field 'trackMetadataContainer'");
		target.durationTextView = finder.<TextView>castView((View) finder.findRequiredView(source, R.id.duration, "field 'durationTextView'"), R.id.duration, "field 'durationTextView'");
		target.durationIconImageView = finder.<ImageView>castView((View) finder.findRequiredView(source, R.id.duration_icon, "field 'durationIconImageView'"), R.id.duration_icon, "field 'durationIconImageView'");
		// One local is reused for each of the three clickable views, so the same found instance
		// gets both the field assignment and the listener.
		View view;
		view = (View) finder.findRequiredView(source, R.id.play_status_image, "field 'playStatusImageView' and method 'onPlayStatusClicked'");
		target.playStatusImageView = finder.<PlayPauseImageView>castView(view, R.id.play_status_image, "field 'playStatusImageView'");
		// DebouncingOnClickListener drops clicks that arrive before the previous one has been
		// handled on the main thread. A quick double tap therefore reaches onPlayStatusClicked
		// once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				// The clicked view is forwarded so the handler can take its Context from it.
				target.onPlayStatusClicked(clicked);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.extra_options_menu, "field 'extraOptionsMenu' and method 'onExtraOptionsClicked'");
		target.extraOptionsMenu = finder.<ImageView>castView(view, R.id.extra_options_menu, "field 'extraOptionsMenu'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onExtraOptionsClicked(clicked);
			}
		});
		// reOrderPressed takes no parameter, so the clicked view is not passed on.
		view = (View) finder.findRequiredView(source, R.id.reorder_button, "field 'reorderButton' and method 'reOrderPressed'");
		target.reorderButton = finder.<ImageView>castView(view, R.id.reorder_button, "field 'reorderButton'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.reOrderPressed();
			}
		});
		// delete_button only gets a field here; unlike the three views above, no click listener is
		// attached to it.
		target.deleteButton = finder.<ImageView>castView((View) finder.findRequiredView(source, R.id.delete_button, "field 'deleteButton'"), R.id.delete_button, "field 'deleteButton'");
		// Resources come from the context that owns source, so the values follow that context's
		// configuration, such as screen density.
		Resources res = finder.getContext(source).getResources();
		target.mBeatportRed = res.getColor(R.color.beatport_light_red);
		// getDimensionPixelSize rounds to whole pixels, and a non-zero dimension becomes at least
		// one pixel.
		target.mDefaultPageMargin = res.getDimensionPixelSize(R.dimen.default_page_margin);
		target.mVerticalAlbumSize = res.getDimensionPixelSize(R.dimen.vertical_album_size);
		target.mTrackRankSize = res.getDimensionPixelSize(R.dimen.track_rank_size);
	}

	@Override
	public void unbind(T target) {
		// Only view fields are nulled. The resource ints set in bind stay on the target, and the
		// click listeners stay attached to the views.
		target.frontView = null;
		target.albumImage = null;
		target.rankTextView = null;
		target.divider = null;
		target.title = null;
		target.subTextView = null;
		target.mixTextView = null;
		target.playsTextView = null;
		target.mixType = null;
		target.heartedTextView = null;
		target.heartedImageView = null;
		target.trackMetadataContainer = null;
		target.durationTextView = null;
		target.durationIconImageView = null;
		target.playStatusImageView = null;
		target.extraOptionsMenu = null;
		target.reorderButton = null;
		target.deleteButton = null;
	}
}
