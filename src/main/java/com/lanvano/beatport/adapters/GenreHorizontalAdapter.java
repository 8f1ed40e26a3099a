/*
 * Shows genres as cards in a horizontal list on HorizontalListAdapter with the genre card layout.
 * Each bind sets the name and short description, adds a drop shadow to the title, and loads a
 * center-cropped image. It also tints the color bar from the genre's color string. A tap is passed
 * to the hosting context when that context listens for genre selection.
 */
package com.lanvano.beatport.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.genre.GenreFragmentListener;
import com.lanvano.beatport.models.Genre;
import com.lanvano.beatport.utils.ButterKnifeActionUtils;
import com.lanvano.beatport.utils.ColorUtils;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GenreHorizontalAdapter extends HorizontalListAdapter<Genre,GenreHorizontalAdapter.ViewHolder> {

    public GenreHorizontalAdapter(Context context, List<Genre> genres) {
        super(context, genres);
    }

    @Override
    protected void populateViewHolder(ViewHolder viewHolder, Genre genre, int position) {
        viewHolder.title.setText(genre.name);
        viewHolder.description.setText(genre.shortDescription);
        // ButterKnife.apply runs the action on each view in the list, here only the title, and
        // does so on every bind.
        ButterKnife.apply(new ArrayList<TextView>(Arrays.asList(viewHolder.title)), ButterKnifeActionUtils.ADD_DROPSHADOW);
        ImageUtils.createImageRequestCreator(getContext(), genre, ImageSizeType.fit()).centerCrop().into(viewHolder.imageView);
        // The light gray resource color is passed as the default alongside the genre's color
        // string.
        int colorIntValue = ColorUtils.getColorFromColorString(genre.color, getContext().getResources().getColor(R.color.beatport_light_gray));

        // SRC_ATOP paints the color only over the bar's non-transparent pixels.
        viewHolder.colorBar.setColorFilter(colorIntValue, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onItemClick(Genre genre) {
        Context context = getContext();
        // A context that does not implement GenreFragmentListener makes taps do nothing.
        if(context instanceof GenreFragmentListener) {
            ((GenreFragmentListener) context).onGenreSelected(genre);
        }
    }

    @Override
    protected ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getViewId() {
        return R.layout.genre_grid_item;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.image)
        ImageView imageView;
        @Bind(R.id.title)
        TextView title;
        @Bind(R.id.description)
        TextView description;
        @Bind(R.id.color_bar)
        ImageView colorBar;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
