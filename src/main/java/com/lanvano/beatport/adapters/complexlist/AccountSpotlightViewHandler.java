/*
 * Shows a collection of artists as a horizontal pager of spotlight pages inside one complex list
 * row. createView inflates the row and applies the shared page transformation to its pager.
 * bindView keeps the pager's current adapter when its items match the collection's items, and
 * otherwise installs a fresh SpotlightPagerAdapter and jumps to a page near the middle. Clicks on
 * the row open the artist screen with a hero animation anchored to the clicked view.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.ArtistActivity;
import com.lanvano.beatport.landingpage.SpotlightPagerAdapter;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.collections.ArtistCollection;
import com.lanvano.beatport.utils.ViewPagerTransformers;

import java.util.HashMap;

public class AccountSpotlightViewHandler implements ComplexViewHandler
{

@Override public View createView(Activity activity, ViewGroup parent, ComplexPresentationItem complexPresentationItem, LayoutInflater inflater, boolean isLastItem, int position, HashMap<String, Parcelable> collapsedStates, boolean isRankedContent)
{
    View pager = inflater.inflate(R.layout.account_spotlight_item,parent,false);
        //todo this is messy, relies on xml
    ViewPagerTransformers.setupPagerTransformation(activity, (ViewPager) pager.findViewById(R.id.account_pager), true);
    return pager;
}

@Override public void bindView(Activity activity, ComplexPresentationItem presentationItem, View view, boolean lastItem, int position, HashMap<String, Parcelable> collapseInfoMap, boolean isRankedContent, boolean editMode)
{
    // The row's object is cast to ArtistCollection, so this handler only works for items that
    // carry a whole collection.
    ArtistCollection artistCollection = (ArtistCollection)presentationItem.object;
    ViewPager pager = (ViewPager) view.findViewById(R.id.account_pager);

    PagerAdapter currentAdapter = pager.getAdapter();
    boolean contentIsSame = false;
    if ( currentAdapter != null && currentAdapter instanceof SpotlightPagerAdapter)
    {
        SpotlightPagerAdapter spot = (SpotlightPagerAdapter)currentAdapter;
        contentIsSame = true;
        // Each position of the new collection is compared with the same position in the current
        // adapter, and the first null or unequal pair marks the content as changed.
        for ( int i = 0; i < artistCollection.getItems().size(); i++ )
        {
            BeatportTypedObject oldItem = spot.getItemAtPosition(i);
            BeatportTypedObject newItem = (BeatportTypedObject) artistCollection.getItems().get(i);

            if ( newItem == null || oldItem == null || ! newItem.equals(oldItem))
            {
                contentIsSame = false;
                break;
            }
        }
    }
    // An empty collection never replaces the adapter, so the pager keeps whatever it showed
    // before.
    if ( ! contentIsSame && ! artistCollection.isEmpty())
    {
        pager.setAdapter(new SpotlightPagerAdapter(activity, artistCollection.getItems()));
        // The index is size / 2 + 1, so five artists start on page 3. Passing false jumps there
        // without a smooth scroll.
        pager.setCurrentItem(artistCollection.getItems().size() / 2 + 1, false);
    }
}

@Override public View getClickListenerView(View view)
{
    View hearted = view.findViewById(R.id.front);
    // The row itself is used when the layout has no front view.
    return hearted != null ? hearted : view;
}

@Override public boolean handleOnClick(Activity activity, View view, ComplexPresentationItem item, ComplexPresentationSection section)
{
    // The item's object is cast to Artist before the intent is built.
    activity.startActivity(ArtistActivity.createViewArtistIntentHeroAnimation(activity, (Artist) item.object, view));
    return true;
}
}
