/*
 * Renders a compact playlist row that shows a ListReference's name and song count. createView
 * inflates the row and stores a ViewHolder as its tag, and bindView reads that holder back to fill
 * the text. A tap opens the list through PlaylistViewHandler.openListReference, the same path the
 * full-size playlist row uses.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.utils.StringUtils;

import java.util.HashMap;

public class PlaylistSmallViewHandler implements ComplexViewHandler
{
    @Override
    public View createView(final Activity activity, final ViewGroup parent, final ComplexPresentationItem item, final LayoutInflater inflater, final boolean isEditing, final int defaultButtons, final HashMap<String, Parcelable> listParcelables, final boolean showBackInEditMode)
    {
        final View containerView = inflater.inflate(R.layout.playlist_vertical_list_small_item, parent, false);
        // The holder looks up the views once per inflated row; bindView depends on this tag, so it
        // works only with views made by createView.
        containerView.setTag(new ViewHolder(containerView));
        return containerView;
    }

    @Override
    public void bindView(final Activity activity, final ComplexPresentationItem item, final View view, final boolean isEditing, final int defaultButtons, final HashMap<String, Parcelable> listParcelables, final boolean showBackInEditMode, final boolean backInEditMode)
    {
        // The item's object must be a ListReference; any other type fails this cast.
        final ListReference listReference = (ListReference) item.object;

        ViewHolder holder = (ViewHolder) view.getTag();

        holder.titleView.setText(listReference.name);

        // Without metadata the count text is cleared, so a recycled row does not show the
        // previous playlist's count.
        if (listReference.soundListMetadata != null)
        {
            holder.songCountView.setText(StringUtils.getCountString(listReference.soundListMetadata.getTotalCount()));
        }
        else
        {
            holder.songCountView.setText(null);
        }
    }

    @Override
    public View getClickListenerView(final View outerView)
    {
        // The whole row receives clicks.
        return outerView;
    }

    @Override
    public boolean handleOnClick(final Activity activity, final View view, final ComplexPresentationItem item, final ComplexPresentationSection section)
    {
        PlaylistViewHandler.openListReference(activity, item);

        return true;
    }

    /**
     * Holds the title and song count views, which ButterKnife fills in the constructor from the
     * Bind ids.
     */
    class ViewHolder
    {
        @Bind(android.R.id.text1) TextView titleView;
        @Bind(R.id.songs) TextView songCountView;

        public ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}
