/*
 * Shows artists as cards in a horizontal list built on HorizontalListAdapter. The constructor's
 * style type picks the card layout. Each bind fills the name, fills the heart widgets when the
 * layout has them, and loads a center-cropped image. A tap opens the artist's profile screen
 * through an Intent.
 */
package com.lanvano.beatport.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.ArtistActivity;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.widgets.HeartingImageView;
import com.lanvano.beatport.widgets.HeartingTextView;

import java.util.List;

public class ArtistHorizontalAdapter extends HorizontalListAdapter<Artist,ArtistHorizontalAdapter.ViewHolder> {

    /**
     * Used when no style type is given and for every style other than LIGHT_TEXT.
     */
    private int layoutResId = R.layout.account_grid_item_default;

    public ArtistHorizontalAdapter(Context context, List<Artist> tracks) {
        super(context, tracks);
    }

    public ArtistHorizontalAdapter(Context context, List<Artist> tracks, StyleType playerStyleType) {
        super(context, tracks);

        switch(playerStyleType) {
            case LIGHT_TEXT:
                layoutResId = R.layout.account_grid_item_track_info;
                break;
            default:
                layoutResId = R.layout.account_grid_item_default;
        }
    }

    @Override
    protected void populateViewHolder(ViewHolder viewHolder, Artist account, int position) {
        viewHolder.nameTextView.setText(account.display_name);
        // Both heart views are optional in the layout, so they are set up only when both were
        // found.
        if(viewHolder.heartCountTextView != null && viewHolder.heartView != null) {
            viewHolder.heartCountTextView.setupView(account);
            viewHolder.heartView.setupView(account);
        }
        // The image is fitted to the view and cropped from the centre so the card area is filled.
        ImageUtils.createImageRequestCreator(getContext(), account, ImageSizeType.fit()).centerCrop().into(viewHolder.imageView);
    }

    @Override
    public void onItemClick(Artist account) {
        // The Intent built for this artist is started from the adapter's context.
        Intent artistIntent = ArtistActivity.createViewArtistIntent(getContext(), account);
        getContext().startActivity(artistIntent);
    }

    @Override
    protected ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getViewId() {
        return layoutResId;
    }

    /**
     * Holds the card's views, looked up once when the holder is created so later binds reuse them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.artist_names)
        TextView nameTextView;
        @Bind(R.id.image)
        ImageView imageView;
        
        @Nullable
        @Bind(R.id.hearted_imageview)
        HeartingImageView heartView;
        @Nullable
        @Bind(R.id.heart_count)
        HeartingTextView heartCountTextView;
        
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
