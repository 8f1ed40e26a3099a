/*
 * Shows one event as a large card. createView inflates the layout and adds a drop shadow to its
 * three text views. bindView fills in the image, title, date, an optional distance and an optional
 * sponsor logo for each event. A click on the ripple view opens that event's profile screen.
 * item.object must be an Event.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.event.EventActivity;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.utils.ButterKnifeActionUtils;
import com.lanvano.beatport.utils.GeoLocationUtils;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.StringUtils;

import java.util.Arrays;
import java.util.HashMap;

/**
 * A view implementation showing a large event item
 */
public class EventBigViewHandler implements ComplexViewHandler {

    @Override
    public View createView(Activity activity, ViewGroup parent, ComplexPresentationItem item, LayoutInflater inflater, boolean isKeymapEnabled, int selectedPosition, HashMap<String, Parcelable> highlightedSoundSparkSeekerMap, boolean isTablet) {
        View view = inflater.inflate(R.layout.event_big_item, parent, false);

        // The shadow is applied once at inflation, so rebinding a reused view does not apply it
        // again.
        ButterKnife.apply(Arrays.asList(
                (TextView) view.findViewById(R.id.title),
                (TextView) view.findViewById(R.id.date),
                (TextView) view.findViewById(R.id.distance)
        ), ButterKnifeActionUtils.ADD_DROPSHADOW);

        return view;
    }

    @Override
    public void bindView(Activity activity, ComplexPresentationItem item, View view, boolean hasFocus, int position, HashMap<String, Parcelable> highlightedSoundSparkSeekerMap, boolean isTablet, boolean shouldHighlight) {

        Event event = (Event) item.object;
        // A null display title is shown as empty text.
        String title = event.getDisplayTitle() != null ? event.getDisplayTitle() : "";

        String distanceString = null;
        if (event.distance != null) {
            distanceString = GeoLocationUtils.getDistanceStringForLocale(activity, event.distance);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.image);

        ImageUtils.createImageRequestCreator(activity, event, ImageSizeType.fit())
                .centerCrop()
                .into(imageView);

        ((TextView) view.findViewById(R.id.title)).setText(title);

        ((TextView) view.findViewById(R.id.date)).setText(event.getSmartDate(activity, event.starts));

        TextView distanceTextView = (TextView) view.findViewById(R.id.distance);

        // With no distance the view is GONE and frees its space. A missing sponsor logo is instead
        // INVISIBLE and keeps its space.
        if (distanceString != null) {
            distanceTextView.setText(distanceString);
            distanceTextView.setVisibility(View.VISIBLE);
        } else {
            distanceTextView.setVisibility(View.GONE);
        }

        ImageView sponsorImageView = (ImageView) view.findViewById(R.id.sponsor_image);
        // The logo loads only when a sponsor exists and StringUtils accepts its image string.
        if (event.sponsor != null && StringUtils.isValidNotEmptyString(event.sponsor.image)) {
            sponsorImageView.setVisibility(View.VISIBLE);
            ImageUtils.createImageRequestCreator(activity, event.sponsor.image, ImageSizeType.fit())
                    .centerInside()
                    .into(sponsorImageView);
        } else {
            sponsorImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View getClickListenerView(View itemView) {
        // setListener attaches the row and section tags to this ripple view.
        return itemView.findViewById(R.id.ripple_view);
    }

    @Override
    public boolean handleOnClick(Activity activity, View clickedView, ComplexPresentationItem item, ComplexPresentationSection section) {
        // Returning true marks the click as handled after the profile screen starts.
        Intent intent = EventActivity.createEventProfileActivityIntent(activity, (Event) item.object);
        activity.startActivity(intent);
        return true;
    }
}
