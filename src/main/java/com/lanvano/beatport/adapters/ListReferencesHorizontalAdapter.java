/*
 * Shows list references in a horizontal row. Each item gets a mosaic image, a name and, when
 * sound-list metadata is present, a track count and a duration. Binding reports a display
 * impression through AnalyticsManager, and a tap reports the click tracker and then opens
 * CollectionActivity for that reference. Each holder remembers the last impression tracker it
 * bound, so binding it again to the same reference does not report twice.
 */
package com.lanvano.beatport.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.collection.CollectionActivity;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.widgets.MosaicImageView;

import java.util.Collections;
import java.util.List;

public class ListReferencesHorizontalAdapter
        extends HorizontalListAdapter<ListReference, ListReferencesHorizontalAdapter.ViewHolder> {

    public ListReferencesHorizontalAdapter(Context context, List<ListReference> apiListReferences) {
        super(context, apiListReferences);
    }

    @Override
    protected void populateViewHolder(final ViewHolder holder, ListReference listReference, int position) {

        // A single image URL takes priority; otherwise the mosaic gets the metadata's image list.
        // With neither, loadImages is not called for this item.
        if (StringUtils.isValidNotEmptyString(listReference.getImageUrl())) {
            holder.imageView.loadImages(Collections.singletonList(listReference.getImageUrl()));
        } else if (listReference.soundListMetadata != null) {
            holder.imageView.loadImages(listReference.soundListMetadata.getImages());
        }

        holder.playlistName.setText(listReference.name);

        if (listReference.soundListMetadata != null) {
            holder.metadataLayout.setVisibility(View.VISIBLE);
            holder.trackNumber.setText(StringUtils.getCountString(listReference.soundListMetadata.getTotalCount()));
            holder.duration.setText(StringUtils.getPlaylistMetadataDurationString(listReference.soundListMetadata.getDuration(),
                    getContext()));
        } else {
            holder.metadataLayout.setVisibility(View.GONE);
        }
        // Reports only when the tracker is non-empty and differs from the one this holder last
        // bound. For example, a holder rebound to the same reference stays silent, while one
        // recycled from another reference reports again.
        if (StringUtils.isValidNotEmptyString(listReference.impression_tracker)
                && !listReference.impression_tracker.equals(holder.impressionTracker)) {
            AnalyticsManager.getInstance().trackDisplayImpression(listReference.impression_tracker);
        }
        // Stored even when null or empty, so the next bind compares against this item's tracker.
        holder.impressionTracker = listReference.impression_tracker;
    }

    @Override
    protected void onItemClick(ListReference listReference) {
        AnalyticsManager.getInstance().trackClickEvent(listReference.click_tracker);
        Intent intent = CollectionActivity.createViewListReferenceIntent(getContext(), listReference);
        getContext().startActivity(intent);
    }

    @Override
    protected ViewHolder getViewHolder(View view) {
        // The context is cast to BaseActivity, so any other context throws ClassCastException
        // here.
        return new ViewHolder(view, ((BaseActivity) getContext()));
    }

    @Override
    public int getViewId() {
        return R.layout.playlist_grid_item;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image) MosaicImageView imageView;
        @Bind(R.id.playlist_name_textview) TextView playlistName;
        @Bind(R.id.songs) TextView trackNumber;
        @Bind(R.id.duration) TextView duration;
        @Bind(R.id.playlist_metadata_layout) ViewGroup metadataLayout;

        private Sound sound;

        BaseActivity activity;
        String impressionTracker = null;

        public ViewHolder(View view, BaseActivity activity) {
            super(view);
            ButterKnife.bind(this, view);
            this.activity = activity;
        }

        public void setSound(Sound sound) {
            this.sound = sound;
        }
    }
}
