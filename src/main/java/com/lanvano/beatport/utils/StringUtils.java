package com.lanvano.beatport.utils;

import android.content.Context;
import android.support.annotation.StringRes;

import com.lanvano.beatport.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public final static String BIRTHDAY_DISPLAY_DATE_FORMAT = "MMMM yyyy";




    private static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);

    /**
     * Returns a user-friendly string for playlist metadata.
     * Uses the format "n hours m mins"
     */
    public static String getPlaylistMetadataDurationString(long duration_ms, Context context) {

        long hours = TimeUnit.MILLISECONDS.toHours(duration_ms);
        // Minutes come from the remainder within the current hour: 5,400,000 ms gives 1 hour and
        // 30 mins.
        long mins = TimeUnit.MILLISECONDS.toMinutes(duration_ms % ONE_HOUR_MILLIS);

        // The int cast picks the plural form, while the long value fills the number.
        String minsString = context.getResources().getQuantityString(R.plurals.mins, (int)mins, mins);
        if (hours > 0) {
            String hoursString = context.getResources().getQuantityString(R.plurals.hours, (int)hours, hours);
            return hoursString + " " + minsString;
        }
        else {
            return minsString;
        }

    }

    public static String getPlaylistMetadataDurationStringShort(long duration_ms, Context context) {
        long hours = TimeUnit.MILLISECONDS.toHours(duration_ms);
        long mins = TimeUnit.MILLISECONDS.toMinutes(duration_ms % ONE_HOUR_MILLIS);
        if (hours > 0) {
            // Hours and minutes are shown as one decimal: 1 hour 30 mins gives "1.5h".
            return String.format("%.1fh", (float)hours + ((float)mins / 60f));
        }
        else {
            String minsString = mins + "m";
            return minsString;
        }
    }

    /**
     * Returns a String of time spent playing in either
     * H:mm:ss format (if 1 or more hours of playback) or
     * m:ss format (if less than 1 hours of playback)
     */
    public static String getPlaytimeString(long duration_ms) {
        StringBuilder builder = new StringBuilder();
        long hours = TimeUnit.MILLISECONDS.toHours(duration_ms);
        if (hours >= 1) {
            // Minutes and seconds are taken as remainders of the hour and minute; 3,725,000 ms
            // gives "1:02:05".
            return String.format("%d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration_ms),
                    TimeUnit.MILLISECONDS.toMinutes(duration_ms) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration_ms)),
                    TimeUnit.MILLISECONDS.toSeconds(duration_ms) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration_ms))
            );
        }
        else {
            // Under an hour the minutes are not wrapped, so 125,000 ms gives "2:05".
            return String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration_ms),
                    TimeUnit.MILLISECONDS.toSeconds(duration_ms) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration_ms))
            );
        }
    }

    public static boolean containsCaseInsensitive(String string, String regex) {
        // The second argument is matched as plain text, not as a pattern.
        return string.toLowerCase().contains(regex.toLowerCase());
    }

    /**
     * Returns a string representation of the given count. The string will be formatted as "n", "nK", or "nM".
     */
    public static String getCountString(int count) {
        // The "#" pattern drops decimals using half-even rounding: 1500 gives "2K" and 2500 gives
        // "2K".
        DecimalFormat formatter = new DecimalFormat("#");
        if (count < 1000) {
            return String.valueOf(count);
        }
        else if (count < 1000000) {
            return formatter.format((float)count / 1000.0) + "K";
        }
        else {
            return formatter.format((float)count / 1000000.0) + "M";
        }
    }

    /**
     * Returns a string of the given megabytes as either MB or GB.
     */

    public static String getMemoryString(long mb) {
        DecimalFormat formatter = new DecimalFormat("#.#");
        if (mb < 1024) {
            return String.valueOf(mb) + "MB";
        }
        else {
            // One decimal place: 1536 MB gives "1.5GB".
            return formatter.format((float)mb / 1024f) + "GB";
        }
    }


    /**
     * Returns a string of the given birthday month/year in the format `month` `year` (eg. `January 1970`)
     */
    public static String getBirthdayString(int month, int year) {
        DateFormat formatter = new SimpleDateFormat(BIRTHDAY_DISPLAY_DATE_FORMAT);
        Calendar cal = Calendar.getInstance();
        // Calendar months start at zero, so month is taken as 1 to 12 and shifted down.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.YEAR, year);
        return formatter.format(cal.getTime());
    }

    /**
     * Returns @StringRes for error text when trying to create a Beatport username.
     * Returns null if there are no errors.
     *
     * First validates against the no-empty-string criteria:
     * - Username is required
     *
     * Then validate against these criteria:
     * - Consists of only letters, numbers, and underscores
     * - Begins with an alphanumeric character (a-z, A-Z, 0-9)
     * - Does not begin with an underscore _
     * - Is not shorter than the minimum username length
     */
    @StringRes
    public static Integer getUsernameError(Context context, String username) {
        // The range A-z also includes the characters between Z and a, among them the underscore,
        // so a leading underscore passes this pattern and is caught by the check below.
        Pattern pattern = Pattern.compile("^[a-zA-z0-9][a-zA-z0-9_]*$");
        Matcher matcher = pattern.matcher(username);
        Integer errorString = null;

        // Rules are checked in order and only the first failure is returned; null means the name
        // passed all of them.
        if (username.isEmpty()) {
            errorString = R.string.Account_Signup_Need_Username;
        }
        else if (!matcher.matches()) {
            errorString = R.string.Account_Signup_Username_Invalid_Character;
        }
        else if (username.length() > 0 && username.charAt(0) == '_') {
            errorString = R.string.Account_Signup_Username_Cant_Start_With_Underscore;
        }
        else if (username.length() < context.getResources().getInteger(R.integer.username_min)) {
            errorString = R.string.Account_Signup_Username_Too_Short;
        }

        return errorString;
    }

    /**
     * Returns true if `string` is not null and not empty (no length)
     */
    public static boolean isValidNotEmptyString(String string) {
        return string != null && !string.isEmpty();
    }
}
