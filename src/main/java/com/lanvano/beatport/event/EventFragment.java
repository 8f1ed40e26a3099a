/*
 * Shows one event as a profile page. The event comes from the hosting EventActivity's intent
 * extras, or else from the fragment arguments, and reaches setup. setup stores it in the event
 * field, sizes the header by event type and fills the header through showEvent. The date and venue
 * listeners, the content loader and getHeightRatio all read that field, so they see null until
 * setup has run. The profile loader fetches a fresh copy of the event from its url.
 */
package com.lanvano.beatport.event;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import butterknife.Bind;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.BaseProfileFragment;
import com.lanvano.beatport.accounts.headers.HeaderView;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.intents.CalendarIntent;
import com.lanvano.beatport.intents.GeoIntent;
import com.lanvano.beatport.loaders.ApiAsyncLoader;
import com.lanvano.beatport.loaders.EventContentLoader;
import com.lanvano.beatport.loaders.GenericLoader;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.widgets.FindTicketsView;

import java.util.ArrayList;
import java.util.Collections;

public class EventFragment extends BaseProfileFragment<Event> {
    private static final String TAG = EventFragment.class.getSimpleName();

    /**
     * Width-to-height ratios passed to setWidthToHeightRatio; festivals use the smaller value, and
     * any other type or a not-yet-set event uses the default.
     */
    private static final float DEFAULT_HEIGHT_RATIO = 0.926f;
    private static final float FESTIVAL_HEIGHT_RATIO = 0.873f;

    /**
     * Set by EventFragment$$ViewBinder and set back to null on unbind; shown only for events that
     * have a purchase url.
     */
    @Bind(R.id.find_tickets)
    FindTicketsView mFindTicketsView;

    private Event event;

    @Override
    protected Bundle getExtras() {
        // Inside EventActivity the event sits in the activity's intent extras under "profile",
        // because the activity adds this fragment without arguments; in any other host the
        // fragment's own arguments are used.
        Bundle extras = getArguments();
        if (getActivity() instanceof EventActivity) {
            extras = getActivity().getIntent().getExtras();
        }
        return extras;
    }

    @Override
    protected View getActionView() {
        return getView().findViewById(R.id.action_button);
    }

    /**
     * Nothing to react to here, since showEvent hides the action view whenever it exists.
     */
    @Override
    protected void actionViewStateChanged(boolean showActionOverlay) {

    }

    @Override
    protected void setup(Event profile) {
        // The field is assigned before the ratio is computed because getHeightRatio reads it; in
        // the other order a festival would get 0.926. The opening is tracked only when
        // isFullObject returns true.
        this.event = profile;

        setWidthToHeightRatio(getHeightRatio());
        showEvent();
        setActionBarTitle(this.event.getDisplayTitle(), profile.logo);

        if (profile.isFullObject()) {
            AnalyticsManager.getInstance().trackControllerOpenedWithId(AnalyticsManager.ControllerType.Show, profile.id);
        }
    }

    @Override
    protected int getHeaderLayout() {
        return R.layout.event_header_layout;
    }

    @Override
    protected int getParallaxAnchorId() {
        return R.id.profile_image_and_overlay;
    }

    @Override
    protected float getHeightRatio() {
        if (event == null) {
            return DEFAULT_HEIGHT_RATIO;
        }
        if (event.type == Event.EventType.FESTIVAL) {
            return FESTIVAL_HEIGHT_RATIO;
        } else {
            return DEFAULT_HEIGHT_RATIO;
        }
    }

    private void showEvent() {
        if (getActionView() != null) {
            getActionView().setVisibility(View.GONE);
        }

        ImageUtils.createImageRequestCreator(getActivity(), event, ImageSizeType.fit())
                .centerCrop()
                .into(((HeaderView) getHeaderView()).getMainImageView());
        // The description is shown only when setTrailer reports success for the festival's trailer
        // url.
        if (event.type == Event.EventType.FESTIVAL) {
            if (((HeaderView) getHeaderView()).setTrailer(event.trailer_url)) {
                ((HeaderView) getHeaderView()).setDescription(event.description);
            }
        }
        // Sponsor details take precedence over pricing: a show whose sponsor has an image or a
        // name never shows its minimum price.
        if (event.sponsor != null &&
                (StringUtils.isValidNotEmptyString(event.sponsor.image) || StringUtils.isValidNotEmptyString(event.sponsor.display_name))) {
            ((HeaderView) getHeaderView()).setSponsorDetails(event.sponsor.image, event.sponsor.display_name);
        } else if (event.type == Event.EventType.SHOW) {
            ((HeaderView) getHeaderView()).setPricingDetails(event.minimum_ticket_price, event.currency_code);
        }

        // Reads the event field at tap time, so the calendar entry follows whatever setup stored
        // last; slots 0 and 1 hold the start date and start time.
        View.OnClickListener dateClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarIntent.sendAddToCalendarIntent(event, getBaseActivity());
            }
        };
        ((HeaderView) getHeaderView()).updateMetaData(0,
                event.getFormattedStartDate(getActivity()),
                R.drawable.shows_date,
                null,
                null,
                dateClick);
        ((HeaderView) getHeaderView()).updateMetaData(1,
                                                      event.getFormattedStartTime(getActivity()),
                                                      null);

        View.OnClickListener clickToLocation = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeoIntent.sendMapsIntent(event, getBaseActivity());
            }
        };
        // Slots 2 and 3 show up to two venue lines, name then address; for festivals the pair is
        // reversed, so the address comes first.
        ArrayList<String> venueInfo = new ArrayList<>();
        if (event.venue != null) {
            String venueName = event.getVenueName();
            if (StringUtils.isValidNotEmptyString(venueName)) {
                venueInfo.add(venueName);
            }
            String venueDisplayLocation = event.venue.getDisplayAddress();
            if (StringUtils.isValidNotEmptyString(venueDisplayLocation)) {
                venueInfo.add(venueDisplayLocation);
            }
            if(event.type == Event.EventType.FESTIVAL) {
                //Festivals set their locations in reverse order
                Collections.reverse(venueInfo);
            }
        }
        // Two dashes are added after any venue text and after the festival reversal, so slots 2
        // and 3 always get a value: no venue gives dash, dash; an address alone gives address,
        // dash.
        venueInfo.add(getContext().getString(R.string.NoValueDash));
        venueInfo.add(getContext().getString(R.string.NoValueDash));

        if (venueInfo.size() > 0) {
            ((HeaderView) getHeaderView()).updateMetaData(2,
                                                          venueInfo.get(0),
                                                          R.drawable.shows_location,
                                                          null,
                                                          null,
                                                          clickToLocation);
        }
        if (venueInfo.size() > 1) {
            ((HeaderView) getHeaderView()).updateMetaData(3,
                                                          venueInfo.get(1),
                                                          null,
                                                          null,
                                                          null,
                                                          clickToLocation);
        }

        // The tickets view is shown and given the event only for a non-null, non-empty purchase
        // url; otherwise it is hidden.
        if (event.purchase_url != null && !event.purchase_url.isEmpty()) {
            mFindTicketsView.setVisibility(View.VISIBLE);
            mFindTicketsView.setEvent(event);
        } else {
            mFindTicketsView.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader getNewProfileLoader(Event profile) {
        // Refetches the event from profile.url as an Event, using the REFRESH_ONLY strategy.
        return new GenericLoader<>(getBeatportApplication(),
                                   profile.url,
                                   ApiAsyncLoader.LoadStrategy.REFRESH_ONLY,
                                   Event.class);
    }

    @Override
    public Loader getNewProfileContentLoader() {
        // Built from the event field, not from a profile argument.
        return new EventContentLoader(
                                      getBeatportApplication(),
                                      event
        );
    }

    @Override
    public Loader getDeeplinkObjectLoader(String key) {
        // No deeplink lookup for events: null for every key.
        return null;
    }
}
