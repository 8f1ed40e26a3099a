/*
 * Event model for a show or festival, holding schedule, venue, lineup and ticket data, with
 * helpers that format its dates for display. Dates go through DateUtils.getDateFormat with the
 * venue's time zone when a venue is present. getSmartDate picks a relative label such as today,
 * tomorrow or a weekday before falling back to a full date. isFullObject treats an event as
 * complete only when both timestamps are set.
 */
package com.lanvano.beatport.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Event extends BeatportTypedObject implements Stubbable {
	public List<Artist> artists;
	public Date created;
	public String currency_code;
	public String description;
	public Date finishes;
	public String hashtag;
	public String id;
	public String image;
	public String logo;
	public int minimum_age;
	public Float minimum_ticket_price;
	public Date modified;
	public String name;
	public String performances;
	public String purchase_available_date;
	public String purchase_url;
	public String related_events;
	public Brand sponsor;
	public Date starts;
	public String trailer_url;
	public EventType type;
	public String url;
	public Venue venue;
    public String website_url;
	public Float distance = null;

	public enum EventType {
		@SerializedName("show")SHOW,
		@SerializedName("festival")FESTIVAL
	}

	@Override
	public String getImageUrl() {
		return image != null? image : "";
	}

	@Override
	public boolean isValid() {
		return id != null;
	}

	public String getDisplayTitle() {
		return name;
	}

	/**
	 * Patterns use SimpleDateFormat letters, so "ha" yields an hour and marker such as "8PM".
	 */
	public static final String EVENT_TIME = "ha";
	public static final String EVENT_DATE_FORMAT_LONG = "EEE, MMMM d, yyyy";
	public static final String EVENT_DATE_FORMAT_MED = "EEE, MMMM d";

	@SuppressWarnings("ConstantConditions")
	public String getFormattedStartDate(Context context) {
		DateFormat dateFormat = DateUtils.getDateFormat(EVENT_DATE_FORMAT_LONG, venue != null ? venue.time_zone : null);
		// starts must be non-null, because DateFormat.format throws on null.
		return dateFormat.format(starts);
	}

	@SuppressWarnings("ConstantConditions")
	public String getFormattedStartTime(Context context) {
		DateFormat dateFormat = DateUtils.getDateFormat(EVENT_TIME, venue != null ? venue.time_zone : null);
		String time = dateFormat.format(starts);
		return context.getString(R.string.Show_Start_Time_Format, time);
	}

	/**
	 * Checks in order: the same calendar day as now, then the next day, then anything before the
	 * six-days-ahead instant gets a weekday name, then a start in the current year gets the medium
	 * format, and anything else gets the long format.
	 */
	public String getSmartDate(Context context, Date startsDate) {
		if (startsDate == null) {
			return "";
		}

		Calendar startDateCal = Calendar.getInstance();
		startDateCal.setTime(startsDate);

		Calendar today = Calendar.getInstance();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);

		Calendar oneWeekFromNow = Calendar.getInstance();
		// Six days ahead at the current time of day. A start five days out comes before it and
		// shows as a weekday name, while one seven days out falls through to a date.
		oneWeekFromNow.add(Calendar.DAY_OF_MONTH, 6);

		if (isSameDay(today, startDateCal)) {
			// The start hour splits today from tonight: 15:59 gives Today, 16:00 gives Tonight.
			if (startDateCal.get(Calendar.HOUR_OF_DAY) < 16) {
				return context.getString(R.string.Today);
			} else {
				return context.getString(R.string.Tonight);
			}
		} else if (isSameDay(tomorrow, startDateCal)) {
			return context.getString(R.string.Tomorrow);
		} else if (startDateCal.compareTo(oneWeekFromNow) < 0) {
			return startDateCal.getDisplayName(
					Calendar.DAY_OF_WEEK,
					Calendar.LONG,
					Locale.getDefault()
			);
		} else if (startDateCal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && venue != null) {
			 // A start in the current year drops the year. Without a venue this branch is skipped,
			 // so the long format with a null zone is used even within the current year.
			 return DateUtils.getDateFormat(EVENT_DATE_FORMAT_MED, venue.time_zone).format(startsDate);
		} else if (venue != null) {
			return DateUtils.getDateFormat(EVENT_DATE_FORMAT_LONG, venue.time_zone).format(startsDate);
		} else {
			return DateUtils.getDateFormat(EVENT_DATE_FORMAT_LONG, null).format(startsDate);
		}
	}

	/**
	 * Compares the year, month and day fields and ignores the time of day.
	 */
	private boolean isSameDay(Calendar cal, Calendar selectedDate) {
		return cal.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)
				&& cal.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)
				&& (cal.get(Calendar.DAY_OF_MONTH)
				== selectedDate.get(Calendar.DAY_OF_MONTH));
	}

	public String getPlaceAtString(Context context) {
		// Gives the same result as getVenueName: an empty string, never null, when venue or its
		// name is missing.
		if(venue != null && venue.name != null) {
			return venue.name;
		}

		return "";
	}

    public String getVenueName()
    {
        if(venue != null && venue.name != null) {
            return venue.name;
        }

        return "";
    }

	@Override
	public String getKey() {
		return id;
	}

	@Override
	public boolean isFullObject()
	{
		return created != null && modified != null;
	}
}
