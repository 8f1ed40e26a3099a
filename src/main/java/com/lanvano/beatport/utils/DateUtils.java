package com.lanvano.beatport.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the API writes them (ISO-8601 in UTC, e.g. 2016-03-01T20:00:00Z) and dates for display.
 */
public class DateUtils {

    /**
     * 'Z' is literal text, not a zone. Dates come out as UTC only because the format's zone is set
     * to UTC, and an input ending in an offset such as +01:00 fails to parse.
     */
    private static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String UTC = "UTC";

    public static String getApiStringFromDate(Date date) {
        return createApiDateFormat().format(date);
    }

    public static Date getDateFromApiString(String dateString) throws ParseException {
        if (dateString == null) {
            // Null fails the same way as a malformed string, so callers handle a single exception.
            throw new ParseException("No date", 0);
        }
        return createApiDateFormat().parse(dateString);
    }

    /**
     * A format in the given time zone, or in the device's zone when timeZoneId is null.
     */
    public static DateFormat getDateFormat(String pattern, String timeZoneId) {
        // Uses the device locale, so month and day names follow the user's language.
        DateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timeZoneId != null) {
            format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        return format;
    }

    public static DateFormat getUtcDateFormat(String pattern) {
        return getDateFormat(pattern, UTC);
    }

    /**
     * Now moved by amount units of calendarField, e.g. (Calendar.HOUR, -1) is an hour ago.
     */
    public static Date getRelativeDate(int calendarField, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    /**
     * How long ago the date was ("5 minutes ago", "Yesterday"), or the date itself when it is more
     * than a week ago. An empty string for no date.
     */
    public static String getUpdatedSmartTime(Context context, Date date) {
        if (date == null) {
            return "";
        }
        // A minute is the smallest unit, so anything under a minute ago reads as 0 minutes.
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS,
                android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    private static DateFormat createApiDateFormat() {
        // SimpleDateFormat is not thread safe, so each call gets its own.
        SimpleDateFormat format = new SimpleDateFormat(API_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(UTC));
        return format;
    }
}
