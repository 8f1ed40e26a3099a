/*
 * Renders one event as a flat list row and opens the event's profile when the row is tapped.
 * createView only inflates the layout, and bindView then fills the image, title, start date, and
 * the optional address and distance lines by looking each child up by id. Both bindView and
 * handleOnClick cast item.object to Event, so items routed to this handler must carry an Event.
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
import com.lanvano.beatport.event.EventActivity;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.utils.GeoLocationUtils;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;

import java.util.HashMap;

public class EventViewHandler implements ComplexViewHandler {
    @Override
    public View createView(Activity activity, ViewGroup parent, ComplexPresentationItem item, LayoutInflater inflater,
                           boolean isReusedView, int adapterPosition,
                           HashMap<String, Parcelable> savedScrollStates, boolean hasMoreRows) {
        return inflater.inflate(R.layout.event_list_item_flat, parent, false);
    }

    @Override
    public void bindView(Activity activity, ComplexPresentationItem item, View view, boolean recreatedForOrientationChange,
                         int adapterPosition, HashMap<String, Parcelable> savedScrollStates, boolean isSectionHeader,
                         boolean hasMoreRows) {
        // The image is center-cropped into the view, unlike the fan row, which loads its image
        // without cropping.
        Event event = (Event) item.object;
        ImageView imageView = ((ImageView) view.findViewById(R.id.image));
        ImageUtils.createImageRequestCreator(activity, event, ImageSizeType.fit())
            .centerCrop()
            .into(imageView);

        // A null title becomes an empty string, so a reused row never keeps the title of the event
        // it showed before.
        String title = event.getDisplayTitle() != null ? event.getDisplayTitle() : "";
        ((TextView) (view.findViewById(R.id.title))).setText(title);
        TextView locationTextView = ((TextView) (view.findViewById(R.id.location)));
        // The location line is hidden when there is no venue or when the venue's address is null
        // or empty, for example when a venue exists but its address is "".
        String address = event.venue != null ? event.venue.getDisplayAddress() : null;
        if (address != null && !address.isEmpty()) {
            locationTextView.setText(address);
            locationTextView.setVisibility(View.VISIBLE);
        } else {
            locationTextView.setVisibility(View.GONE);
        }
        // The start time is formatted by the event itself from event.starts, with the activity
        // supplying the context.
        String dateTime = event.getSmartDate(activity, event.starts);
        ((TextView) (view.findViewById(R.id.starts))).setText(dateTime);
        // Distance
        String distance = event.distance != null ? GeoLocationUtils.getDistanceStringForLocale(activity, event.distance) : null;
        // The distance line appears only when the event carries a distance. It is formatted for
        // the device locale and hidden otherwise, so a recycled row does not show a stale value.
        TextView distanceTextView = (TextView) view.findViewById(R.id.distance);
        if (distance != null) {
            distanceTextView.setText(distance);
            distanceTextView.setVisibility(View.VISIBLE);
        } else {
            distanceTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public View getClickListenerView(View view) {
        // Clicks attach to the child with id front when the layout has one, and fall back to the
        // whole row otherwise.
        View front = view.findViewById(R.id.front);
        return front != null ? front : view;
    }

    @Override
    public boolean handleOnClick(Activity activity, View view, ComplexPresentationItem item, ComplexPresentationSection section) {
        // This opens the profile screen for the tapped event and reports the click as handled in
        // every case.
        activity.startActivity(EventActivity.createEventProfileActivityIntent(activity, (Event) item.object));
        return true;
    }
}
