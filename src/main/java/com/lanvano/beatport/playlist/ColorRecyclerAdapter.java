/*
 * Shows a grid of image resources, tracks one selected cell and animates its scale with a rebound
 * spring. Each view holder gets its own spring, kept in the item view's tag, whose updates write
 * scaleX and scaleY. onBindViewHolder sets each spring's start and target from the selection.
 * onClick moves the selection, rebinds the old and new cells, and passes the chosen list entry to
 * the listener.
 */
package com.lanvano.beatport.playlist;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.lanvano.beatport.R;

import java.util.List;

/**
 * Recycler adapter for selecting a color from a grid
 */
public class ColorRecyclerAdapter extends RecyclerView.Adapter<ColorRecyclerAdapter.ViewHolder> implements View.OnClickListener {
    private static final String TAG = ColorRecyclerAdapter.class.getSimpleName();

    private final LayoutInflater inflater;
    private final List<Integer> colors;
    /**
     * -1 means nothing is selected. In that state onBindViewHolder leaves the spring and
     * background untouched, so cells stay at scale 1.
     */
    private int selectedPosition;

    public final static int UNSELECTED_SCALE = 1;
    public final static double SELECTED_SCALE = 1.1;

    /**
     * One spring system and one spring config are shared by the springs of every cell.
     */
    private final SpringSystem springSystem = SpringSystem.create();
    private final SpringConfig springConfig = new SpringConfig(200, 5);

    private OnColorSelectedListener colorSelectedListener = null;

    public ColorRecyclerAdapter(Context context, List<Integer> colors) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.colors = colors;
        this.selectedPosition = -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = inflater.inflate(R.layout.color_grid_item, parent, false);
        // Each holder gets its own spring; storing it in the view tag lets onBindViewHolder find
        // it again when the view is recycled.
        Spring spring = springSystem.createSpring();
        spring.setSpringConfig(springConfig);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float scaleValue = (float) spring.getCurrentValue();
                itemView.setScaleX(scaleValue);
                itemView.setScaleY(scaleValue);
            }
        });
        // Starting at scale 1 makes new cells appear unscaled before anything is selected.
        spring.setCurrentValue(UNSELECTED_SCALE);
        itemView.setTag(spring);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final View itemView = holder.itemView;
        itemView.setOnClickListener(this);
        Spring spring = (Spring) itemView.getTag();
        // The selected cell gets a gray background and grows from 1 to 1.1. Any other cell bound
        // while a selection exists gets a transparent background and settles from 1.1 to 1.
        if (selectedPosition == position) {
            holder.mImageView.setBackgroundColor(Color.LTGRAY);
            spring.setCurrentValue(UNSELECTED_SCALE);
            spring.setEndValue(SELECTED_SCALE);
        } else if (selectedPosition != -1 ){
            holder.mImageView.setBackgroundColor(Color.TRANSPARENT);
            spring.setCurrentValue(SELECTED_SCALE);
            spring.setEndValue(UNSELECTED_SCALE);
        }
        // Entries are passed to setImageResource, so the list holds drawable resource ids.
        holder.mImageView.setImageResource(colors.get(position));
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.color_image) ImageView mImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            butterknife.ButterKnife.bind(this, itemView);
        }
    }

    /*
    * Click listener for this RecyclerAdapter
    * Will set the newly selected position to this adapter and
    * notify the callback
    */
    @Override
    public void onClick(View clickedView) {
        // The cast requires the item view's direct parent to be the RecyclerView.
        RecyclerView recyclerView = (RecyclerView) clickedView.getParent();
        int lastSelectedPosition = selectedPosition;

        selectedPosition = recyclerView.getChildAdapterPosition(clickedView);
        // On the first click lastSelectedPosition is -1, so only the new cell is rebound.
        if (lastSelectedPosition >= 0) {
            notifyItemChanged(lastSelectedPosition);
        }
        notifyItemChanged(selectedPosition);

        // setOnColorSelectedListener must be called before any click, since the listener field
        // starts as null.
        colorSelectedListener.onColorSelected(colors.get(selectedPosition));
    }

    interface OnColorSelectedListener {
        void onColorSelected(@ColorInt Integer resId);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener colorSelectedListener) {
        this.colorSelectedListener = colorSelectedListener;
    }
}
