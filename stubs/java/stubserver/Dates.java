/*
 * Stand-in (test support): date handling of the stub API server that replaces the app's HTTP JSON
 * API (see StubServer). API dates are ISO-8601 UTC without fractions, "yyyy-MM-dd'T'HH:mm:ss'Z'",
 * the format the app's utils/DateUtils reads and writes. Incoming dates are parsed leniently.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class Dates {

    static final String API_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static final String[] PARSE_FORMATS = {
            API_FORMAT,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd",
    };

    private Dates() {}

    /**
     * Wall-clock time. Read through java.util.Date on purpose: a test host such as Robolectric may
     * rewrite direct System.currentTimeMillis() calls in loaded classes to its own paused clock,
     * while tokens and event dates here must follow real time.
     */
    static long nowMillis() {
        return new Date().getTime();
    }

    static String format(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(API_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Parses any of the accepted forms; null when none fits. */
    static Date parse(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        for (String pattern : PARSE_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                java.text.ParsePosition position = new java.text.ParsePosition(0);
                Date date = format.parse(text, position);
                if (date != null && position.getIndex() == text.length()) {
                    return date;
                }
            } catch (RuntimeException e) {
                // try the next form
            }
        }
        return null;
    }

}
