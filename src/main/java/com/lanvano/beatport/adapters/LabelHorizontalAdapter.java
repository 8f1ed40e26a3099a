/*
 * Shows labels in a horizontal row. Each item gets the label's display name, a center-cropped
 * image and, when the chosen layout has them, heart controls; tapping an item opens LabelActivity
 * for that label. The overrides give HorizontalListAdapter the layout id, a holder for each item
 * view and the per-item binding. The layout picked at construction therefore decides whether the
 * heart views exist at all.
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
import com.lanvano.beatport.label.LabelActivity;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.widgets.HeartingImageView;
import com.lanvano.beatport.widgets.HeartingTextView;

import java.util.List;

public class LabelHorizontalAdapter extends HorizontalListAdapter<Label, LabelHorizontalAdapter.ViewHolder> {
    /**
     * Defaults to the plain grid item; only the style constructor can switch it.
     */
    private int layoutId = R.layout.label_grid_item;

    public LabelHorizontalAdapter(Context context, List<Label> items) {
        super(context, items);
    }

    public LabelHorizontalAdapter(Context context, List<Label> items, StyleType style) {
        super(context, items);
        // LIGHT_TEXT picks the white-text layout; every other style keeps the default layout.
        switch (style) {
            case LIGHT_TEXT:
                layoutId = R.layout.label_grid_item_white_text;
                break;
            default:
                layoutId = R.layout.label_grid_item;
        }
    }

    @Override
    protected void populateViewHolder(final ViewHolder holder, Label label, int position) {
        holder.nameTextView.setText(label.display_name);

        ImageUtils.createImageRequestCreator(getContext(), label, ImageSizeType.fit())
                .centerCrop()
                .into(holder.imageView);
        // Both heart views are optional bindings and are null when the layout lacks them. Hearting
        // is set up only when both exist, so a layout with just one of them shows neither as
        // wired.
        if (holder.heartCountTextView != null && holder.heartView != null) {
            holder.heartCountTextView.setupView(label);
            holder.heartView.setupView(label);
        }
    }

    @Override
    public void onItemClick(Label label) {
        Intent intent = LabelActivity.createViewLabelIntent(getContext(), label);
        getContext().startActivity(intent);
    }

    @Override
    protected ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getViewId() {
        return layoutId;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.label_name) TextView nameTextView;
        @Bind(R.id.image) ImageView imageView;
        @Nullable @Bind(R.id.hearted_imageview) HeartingImageView heartView;
        @Nullable @Bind(R.id.heart_count) HeartingTextView heartCountTextView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
