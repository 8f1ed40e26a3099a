/*
 * Renders section headers with a title, an optional action label and a top margin, and opens a
 * full-screen collection when the action is tapped. createView enlarges the touch area of the
 * action label, and getClickListenerView returns that same label, so the header can only be
 * clicked there. openCollectionForItem picks a CollectionActivity intent from the runtime type of
 * item.object and starts it with item.title as the screen title. It is package-visible, so other
 * handlers here can open collections the same way.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.collection.CollectionActivity;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.collections.ArtistCollection;
import com.lanvano.beatport.models.collections.EventCollection;
import com.lanvano.beatport.models.collections.FanCollection;
import com.lanvano.beatport.models.collections.LabelCollection;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.utils.UiUtils;

import java.util.HashMap;

public class HeaderViewHandler implements ComplexViewHandler {

    @Override
    public View createView(Activity activity, ViewGroup parent, ComplexPresentationItem item, LayoutInflater inflater,
                           boolean isReusedView, int adapterPosition,
                           HashMap<String, Parcelable> savedScrollStates, boolean hasMoreRows) {
        View view = inflater.inflate(R.layout.section_header, parent, false);
        // The action label's touch rectangle is enlarged once, when the view is created, which
        // makes the small label easier to hit.
        UiUtils.increaseTouchRect(view.findViewById(R.id.header_action_textview));
        return view;
    }

    @Override
    public void bindView(Activity activity, ComplexPresentationItem item, View view, boolean recreatedForOrientationChange,
                         int adapterPosition, HashMap<String, Parcelable> savedScrollStates, boolean isSectionHeader,
                         boolean hasMoreRows) {
        String title = item.title;
        // A null title leaves header_title untouched, so a reused header keeps whatever text it
        // already had.
        if (title != null) {
            TextView textViewTitle = (TextView) view.findViewById(R.id.header_title);
            textViewTitle.setText(title);
        }

        TextView actionTextView = (TextView) view.findViewById(R.id.header_action_textview);
        // The action label shows only when actionText is set; with null it is hidden, and a tap on
        // the header has no click target.
        if(item.actionText != null) {
            actionTextView.setVisibility(View.VISIBLE);
            actionTextView.setText(item.actionText);
        } else {
            actionTextView.setVisibility(View.GONE);
        }

        // The mid-section margin is hidden only for the header at adapter position 0. A list's
        // first header therefore sits at the top without a gap, while headers at any later
        // position, for example position 7, get the margin that separates them from the section
        // above.
        if(adapterPosition == 0) {
            view.findViewById(R.id.mid_section_header_margin).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.mid_section_header_margin).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getClickListenerView(View view) {
        // Only the action label is returned as the click target, so taps elsewhere on the header
        // are not routed to handleOnClick.
        return view.findViewById(R.id.header_action_textview);
    }

    @Override
    public boolean handleOnClick(Activity activity, View view, ComplexPresentationItem item, ComplexPresentationSection section) {
        // Reports the click as handled even when openCollectionForItem finds no matching type and
        // starts nothing.
        openCollectionForItem(activity, item);
        return true;
    }

    static void openCollectionForItem(Activity activity, ComplexPresentationItem item) {
        // The checks run in order and only the first matching type is used. An object of any other
        // type, including null, starts no activity.
        BeatportTypedObject beatportObject = item.object;
        if (beatportObject instanceof ListReferenceCollection) {
            openListReferenceCollection((ListReferenceCollection) beatportObject, item.title, activity);
        } else if (beatportObject instanceof SoundCollection) {
            openTrackCollection((SoundCollection) beatportObject, item.title, activity);
        } else if (beatportObject instanceof EventCollection) {
            openEventCollection((EventCollection) beatportObject, item.title, activity);
        } else if (beatportObject instanceof ArtistCollection) {
            openArtistCollection((ArtistCollection) beatportObject, item.title, activity);
        } else if (beatportObject instanceof LabelCollection) {
            openLabelCollection((LabelCollection) beatportObject, item.title, activity);
        } else if (beatportObject instanceof FanCollection) {
            openFanCollection((FanCollection) beatportObject, item.title, activity);
        }
    }

    private static void openListReferenceCollection(ListReferenceCollection collection, String title, Activity activity) {
        // Each helper builds a CollectionActivity intent from the collection and the header title
        // and starts it right away. They differ only in which intent factory they call.
        Intent intent = CollectionActivity.createViewListReferenceCollectionIntent(activity, collection, title);
        activity.startActivity(intent);
    }

    private static void openTrackCollection(SoundCollection collection, String title, Activity activity) {
        Intent intent = CollectionActivity.createViewTrackCollectionIntent(activity, collection, title);
        activity.startActivity(intent);
    }

    private static void openEventCollection(EventCollection collection, String title, Activity activity) {
        Intent intent = CollectionActivity.createViewEventCollectionIntent(activity, collection, title);
        activity.startActivity(intent);
    }

    private static void openArtistCollection(ArtistCollection collection, String title, Activity activity) {
        // Artist collections go through the account-collection intent factory rather than an
        // artist-specific one.
        Intent intent = CollectionActivity.createViewAccountCollectionIntent(activity, collection, title);
        activity.startActivity(intent);
    }

    private static void openLabelCollection(LabelCollection collection, String title, Activity activity) {
        Intent intent = CollectionActivity.createViewLabelCollectionIntent(activity, collection, title);
        activity.startActivity(intent);
    }

    private static void openFanCollection(FanCollection collection, String title, Activity activity) {
        Intent intent = CollectionActivity.createViewFanCollectionIntent(activity, collection, title);
        activity.startActivity(intent);
    }
}
