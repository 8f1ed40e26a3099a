/*
 * Shows a genre as a large image tile with its name and stores that genre as the user's selection
 * when it is tapped. createView builds a ViewHolder and keeps it as a view tag under
 * tag_complex_viewholder. bindView and getClickListenerView then read it back from that tag, so
 * they only work on views that came from createView. Selection is delegated to
 * GenreViewHandler.saveGenreAndFinish, so the large and the plain genre rows behave the same when
 * tapped.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.models.Genre;
import com.lanvano.beatport.utils.ButterKnifeActionUtils;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.RippleView;

import java.util.Collections;
import java.util.HashMap;

public class GenreBigViewHandler implements ComplexViewHandler {

    @Override
    public View createView(Activity activity, ViewGroup parent, ComplexPresentationItem item, LayoutInflater inflater,
                           boolean isReusedView, int adapterPosition,
                           HashMap<String, Parcelable> savedScrollStates, boolean hasMoreRows) {
        View view = inflater.inflate(R.layout.genre_item_big, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The holder is stored under a resource-id key, so it does not clash with other tags set
        // on the same view.
        view.setTag(R.id.tag_complex_viewholder, holder);
        // The drop shadow is applied once, when the view is created, so binding a reused view does
        // not apply it again.
        ButterKnife.apply(Collections.singletonList(holder.mGenreName), ButterKnifeActionUtils.ADD_DROPSHADOW);
        return view;
    }

    @Override
    public void bindView(Activity activity, ComplexPresentationItem item, View view, boolean recreatedForOrientationChange,
                         int adapterPosition, HashMap<String, Parcelable> savedScrollStates, boolean isSectionHeader,
                         boolean hasMoreRows) {
        Genre genre = (Genre) item.object;
        // The holder is read from the tag instead of searching the view tree again on each bind.
        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_complex_viewholder);
        holder.mGenreName.setText(genre.name);

        ImageUtils.createImageRequestCreator(activity, genre, ImageSizeType.fit())
                .into(holder.mImage);
    }

    @Override
    public View getClickListenerView(View view) {
        // Clicks attach to the ripple view rather than to the root.
        return ((ViewHolder) view.getTag(R.id.tag_complex_viewholder)).mRippleView;
    }

    @Override
    public boolean handleOnClick(Activity activity, View view, ComplexPresentationItem item, ComplexPresentationSection section) {
        Genre genre = (Genre) item.object;
        // This saves the genre and finishes the activity only when it was started for a result,
        // exactly as the plain genre row does.
        GenreViewHandler.saveGenreAndFinish(activity, genre);
        return true;
    }

    /**
     * These fields are filled by ButterKnife.bind through the matching ViewBinder, which requires
     * all three ids to exist in genre_item_big.
     */
    class ViewHolder {
        @Bind(R.id.ripple_view) RippleView mRippleView;
        @Bind(R.id.image) ImageView mImage;
        @Bind(R.id.genre_name) TextView mGenreName;

        public ViewHolder(View view) {
            ButterKnife.bind(ViewHolder.this, view);
        }
    }
}
