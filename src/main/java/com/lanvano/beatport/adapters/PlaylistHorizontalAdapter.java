/*
 * Horizontal list adapter for IdCollection items shown as playlist tiles. Each tile uses the
 * playlist_grid_item layout and a ViewHolder whose image field ButterKnife fills. Populating a
 * holder loads the item's image center-cropped and records its display impression, and clicking an
 * item opens the collection screen for it as a playlist.
 */
package com.lanvano.beatport.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.collection.CollectionActivity;
import com.lanvano.beatport.models.collections.IdCollection;
import com.lanvano.beatport.models.collections.Playlist;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;

import java.util.List;

public class PlaylistHorizontalAdapter extends HorizontalListAdapter<IdCollection, PlaylistHorizontalAdapter.ViewHolder> {

    @Override
    public int getViewId() {
        return R.layout.playlist_grid_item;
    }

    public PlaylistHorizontalAdapter(final Context context, List<IdCollection> items) {
        super(context, items);
    }

    @Override
    protected void populateViewHolder(PlaylistHorizontalAdapter.ViewHolder holder, IdCollection item, int position) {
        ImageUtils.createImageRequestCreator(getContext(), item, ImageSizeType.fit()).centerCrop().into(holder.imageView);
        // Runs on every populate call, so an item that is populated again records another
        // impression.
        AnalyticsManager.getInstance().trackDisplayImpression(item.impression_tracker);
    }

    @Override
    protected void onItemClick(IdCollection item) {


        // The IdCollection is wrapped in a Playlist because the intent factory used here takes a
        // Playlist.
        Intent viewArtistActivityIntent = CollectionActivity.createViewPlaylistCollectionIntent(getContext(), new Playlist(item));
        getContext().startActivity(viewArtistActivityIntent);

    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image)
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills imageView through the generated binder; the inflated layout must contain an
            // image id or the required lookup fails.
            ButterKnife.bind(this, itemView);
        }
    }
}
