/*
 * Builds and fills a flat list row for one artist, with name and location text, a heart icon and
 * count, a thumbnail and a heart toggle button. bindView hides each text view whose value is null,
 * and shows the hearting widgets only when the artist is a full object. Tapping the heart button
 * logs an analytics event. It then asks the shared hearting manager to heart or unheart, depending
 * on the artist's hearted flag at the moment of the tap. A click on the row opens the artist
 * screen with a hero animation anchored to the clicked view.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.ArtistActivity;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.hearting.ArtistHeartingManager;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.widgets.HeartingImageView;
import com.lanvano.beatport.widgets.HeartingTextView;

import java.util.HashMap;

public class AccountViewHandler implements ComplexViewHandler
{

    @Override public View createView(Activity activity, ViewGroup parent, ComplexPresentationItem complexPresentationItem, LayoutInflater inflater, boolean isLastItem, int position, HashMap<String, Parcelable> collapsedStates, boolean isRankedContent)
    {
        View v = inflater.inflate(R.layout.account_list_item_flat,parent,false);
        return v;
    }

    @Override public void bindView(final Activity activity, ComplexPresentationItem presentationItem, View view, boolean lastItem, int position, HashMap<String, Parcelable> collapseInfoMap, boolean isRankedContent, boolean editMode)
    {
        final Artist artist = (Artist) presentationItem.object;

        // A null object leaves the view untouched, so a recycled row keeps whatever it showed
        // last.
        if ( artist != null )
        {
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            // Visibility is set on both branches because rows are recycled, and a row hidden for
            // an earlier artist must be shown again.
            if ( artist.display_name != null )
            {
                textView.setVisibility(View.VISIBLE);
                textView.setText(artist.display_name);
            }
            else
            {
                textView.setVisibility(View.GONE);
            }
            textView = (TextView) view.findViewById(android.R.id.text2);
            // The location line is shown only when display_location is non-null, and it is hidden
            // otherwise.
            if ( artist.display_location != null && artist.display_location != null)
            {
                textView.setVisibility(View.VISIBLE);
                textView.setText(artist.display_location);
            }
            else
            {
                textView.setVisibility(View.GONE);
            }

            HeartingImageView heartedImageView = (HeartingImageView) view.findViewById(R.id.hearted_imageview);
            HeartingTextView heartingTextView = (HeartingTextView) view.findViewById(R.id.heart_count);

            // The heart icon and count are set up only for full artist objects and are hidden for
            // partial ones.
            if ( artist.isFullObject() )
            {
                heartedImageView.setupView(artist);
                heartingTextView.setupView(artist);
                heartedImageView.setVisibility(View.VISIBLE);
                heartingTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                heartedImageView.setVisibility(View.GONE);
                heartingTextView.setVisibility(View.GONE);
            }

            ImageView thumbnail = (ImageView) view.findViewById(R.id.account_image);
            // The thumbnail comes from the image request helper with a fit size type.
            ImageUtils.createImageRequestCreator(activity, artist, ImageSizeType.fit()).into(thumbnail);

            HeartingImageView heart = (HeartingImageView) view.findViewById(R.id.heart_button);
            // The heart button is set up for every artist, unlike the hearted icon above, which
            // depends on isFullObject.
            heart.setupView(artist);
            // A new listener is attached on each bind and captures the final artist, so a recycled
            // row always acts on the artist it was last bound to.
            heart.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The hearted flag is read at tap time, so repeated taps alternate between
                    // unheart and heart as the flag changes.
                    if ( artist.getIsHearted())
                    {
                        // The boolean passed to tracking is false for an unheart and true for a
                        // heart, and it is always logged before the manager call.
                        AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, false, activity);
                        ArtistHeartingManager.getInstance().unheart(artist);
                    }
                    else
                    {
                        AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, true, activity);
                        ArtistHeartingManager.getInstance().heart(artist);
                    }
                }
            });
        }
    }

    @Override public View getClickListenerView(View view)
    {
        // The row itself is used when the layout has no front view.
        View hearted = view.findViewById(R.id.front);
        return hearted != null ? hearted : view;
    }

    @Override public boolean handleOnClick(Activity activity, View view, ComplexPresentationItem item, ComplexPresentationSection section)
    {
        activity.startActivity(ArtistActivity.createViewArtistIntentHeroAnimation(activity, (Artist) item.object, view));
        return true;
    }
}
