/*
 * Renders a full playlist row for a ListReference with a mosaic image, title, duration, song
 * count, a privacy marker and a delete button for edit mode. createView inflates the row and tags
 * it with a ViewHolder, which ButterKnife fills and which tints the delete button. bindView reads
 * the holder back and fills it. Taps go through openListReference, which the small playlist
 * handler also calls, to log the click and open the collection screen.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.collection.CollectionActivity;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.widgets.MosaicImageView;

import java.util.Collections;
import java.util.HashMap;

public class PlaylistViewHandler implements ComplexViewHandler
{
    private static final String TAG = PlaylistViewHandler.class.getSimpleName();

    @Override
    public View createView(final Activity activity, final ViewGroup parent, final ComplexPresentationItem item, final LayoutInflater inflater, final boolean isEditing, final int defaultButtons, final HashMap<String, Parcelable> listParcelables, final boolean showBackInEditMode)
    {
        final View containerView = inflater.inflate(R.layout.playlist_vertical_list_item, parent, false);
        containerView.setTag(new ViewHolder(containerView));
        return containerView;
    }

    @Override
    public void bindView(final Activity activity, final ComplexPresentationItem item, final View view, final boolean isEditing, final int defaultButtons, final HashMap<String, Parcelable> listParcelables, final boolean showBackInEditMode, final boolean backInEditMode)
    {
        final ListReference listReference = (ListReference) item.object;

        final ViewHolder holder = (ViewHolder) view.getTag();

        // The list's own image URL wins and is loaded as a one-image mosaic; without it the
        // metadata's images are used; with neither, the image view is not reloaded.
        if (StringUtils.isValidNotEmptyString(listReference.getImageUrl()))
        {
            holder.imageView.loadImages(Collections.singletonList(listReference.getImageUrl()));
        }
        else if (listReference.soundListMetadata != null)
        {
            holder.imageView.loadImages(listReference.soundListMetadata.getImages());
        }

        // The privacy marker is reset to invisible on every bind, keeping its space in the layout,
        // and is shown only when metadata exists and says the list is not public.
        holder.privacyView.setVisibility(View.INVISIBLE);

        holder.titleView.setText(listReference.name);

        if (listReference.soundListMetadata != null)
        {
            holder.durationTextView.setText(StringUtils.getPlaylistMetadataDurationString(listReference.soundListMetadata.getDuration(), view.getContext()));
            holder.songsTextView.setText(StringUtils.getCountString(listReference.soundListMetadata.getTotalCount()));

            if (!listReference.soundListMetadata.isPublic())
            {
                holder.privacyView.setVisibility(View.VISIBLE);
            }
        }

        // In edit mode the delete button appears and the privacy marker is removed entirely,
        // overriding the visibility chosen above.
        if (backInEditMode)
        {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.privacyView.setVisibility(View.GONE);
        }
        else
        {
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public View getClickListenerView(final View outerView)
    {
        return outerView;
    }

    @Override
    public boolean handleOnClick(final Activity activity, final View view, final ComplexPresentationItem item, final ComplexPresentationSection section)
    {
        openListReference(activity, item);
        return true;
    }

    static void openListReference(final Activity activity, final ComplexPresentationItem item)
    {
        final ListReference listReference = (ListReference) item.object;
        // The click is tracked before the activity starts; the item's object must be a
        // ListReference.
        AnalyticsManager.getInstance().trackClickEvent(listReference.click_tracker);
        activity.startActivity(CollectionActivity.createViewListReferenceIntent(activity, listReference));
    }

    class ViewHolder
    {
        @Bind(R.id.privacy) ImageView privacyView;
        @Bind(R.id.image) MosaicImageView imageView;
        @Bind(android.R.id.text1) TextView titleView;
        @Bind(R.id.duration) TextView durationTextView;
        @Bind(R.id.songs) TextView songsTextView;
        @Bind(R.id.delete_button) ImageView deleteButton;

        @BindColor(R.color.beatport_light_red) @ColorInt int mBeatportRed;

        public ViewHolder(View view)
        {
            // Binding must come before setColorFilter, because bind sets both deleteButton and
            // mBeatportRed; the tint is applied once per holder rather than on every bindView.
            ButterKnife.bind(this, view);
            deleteButton.setColorFilter(mBeatportRed, PorterDuff.Mode.SRC_IN);
        }
    }
}
