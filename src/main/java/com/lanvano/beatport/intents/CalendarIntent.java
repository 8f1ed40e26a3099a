/*
 * Builds a calendar insert intent for an event and starts it, pre-filling a two-hour slot from the
 * event start, a comma-joined location from the venue name and address parts, and a description
 * joined from the event text and the two website links. Failures while building or starting the
 * intent are logged as warnings instead of thrown.
 */
package com.lanvano.beatport.intents;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.utils.StringUtils;

import java.util.Calendar;

public class CalendarIntent {
    private static final String TAG = CalendarIntent.class.getSimpleName();

    /**
     * Does nothing when the event has no start time. A null venue leaves the address parts empty.
     */
    public static void sendAddToCalendarIntent(Event event, Context context) {
        if (event.starts != null) {
            try {
                // The Date goes through a Calendar only to read its epoch milliseconds, which the
                // calendar provider extras expect.
                Calendar cal = Calendar.getInstance();
                //noinspection ConstantConditions it was already checked
                cal.setTime(event.starts);
                long startMillis = cal.getTimeInMillis();
                // The end is 2 × 60 × 60 × 1000 = 7,200,000 ms after the start; that product fits
                // in an int, so it does not overflow before widening to long.
                long endMillis = startMillis + (1000 * 60 * 60 * 2); // two hours

                String name = event.getVenueName();
                String address1 = event.venue != null ? event.venue.address1 : null;
                String address2 = event.venue != null ? event.venue.address2 : null;
                String cityName = event.venue != null ? event.venue.city : null;
                String country = event.venue != null ? event.venue.country : null;

                // Parts are joined in name, address1, address2, city, country order, each trimmed
                // and skipped when it fails the string check; for a name "Club", address1 " Main
                // St " and city "Berlin" the result is "Club, Main St, Berlin".
                String location = "";
                if (StringUtils.isValidNotEmptyString(name)) {
                    location += name.trim();
                }
                if (StringUtils.isValidNotEmptyString(address1)) {
                    location = appendAddressPart(location, address1);
                }
                if (StringUtils.isValidNotEmptyString(address2)) {
                    location = appendAddressPart(location, address2);
                }
                if (StringUtils.isValidNotEmptyString(cityName)) {
                    location = appendAddressPart(location, cityName);
                }
                if (StringUtils.isValidNotEmptyString(country)) {
                    location = appendAddressPart(location, country);
                }

                // description
                StringBuilder descriptionBuilder = new StringBuilder("");
                if (StringUtils.isValidNotEmptyString(event.description)) {
                    descriptionBuilder.append(event.description);
                }
                if (StringUtils.isValidNotEmptyString(event.website_url)) {
                    // A newline is added only when text already precedes it, so a missing
                    // description leaves no leading blank line.
                    if (descriptionBuilder.length() > 0) {
                        descriptionBuilder.append("\n");
                    }
                    descriptionBuilder.append(event.website_url);
                }
                if (event.venue != null && StringUtils.isValidNotEmptyString(event.venue.website_url)) {
                    if (descriptionBuilder.length() > 0) {
                        descriptionBuilder.append("\n");
                    }
                    descriptionBuilder.append(event.venue.website_url);
                }

                Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis)
                        .putExtra(CalendarContract.Events.TITLE, event.name)
                        .putExtra(CalendarContract.Events.DESCRIPTION, descriptionBuilder.toString())
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                        .putExtra(CalendarContract.Events.AVAILABILITY,
                                CalendarContract.Events.AVAILABILITY_BUSY);
                context.startActivity(intent);
            } catch (Exception e) {
                // Any exception, including one thrown when no app can handle the insert action,
                // ends up here, so the caller gets no signal beyond this warning.
                Log.w(TAG, "Could not create a Calendar intent " + e.getMessage());
            }
        }
    }

    private static String appendAddressPart(String current, String toAppend) {
        // The comma is added only once text exists, so when the venue name is empty the first
        // address part starts the string without a leading separator.
        if (!current.isEmpty()) {
            current += ", ";
        }
        return current + toAppend.trim();
    }
}
