package com.lanvano.beatport.models;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The signed-in user's account (/accounts/_me). The birthday travels as a "yyyy-MM-dd" string and
 * months are passed as 1-12, the way BirthdayDialogPicker reports them.
 */
public class Account implements Serializable {

    /**
     * Users younger than this count as minors: they cannot finish sign-up or be made public.
     */
    public static final int MINIMUM_AGE = 13;

    /**
     * Parsing and formatting both use Locale.US, so the digits are ASCII whatever the user's
     * locale.
     */
    private static final String BIRTHDAY_FORMAT = "yyyy-MM-dd";

    public String url;
    public String username;
    public String person_id;
    public String birthday;
    public boolean is_public;
    public AccountPreferences preferences;
    public AbstractProfile profile;
    public UnclaimedProfile unclaimed_profile;

    /**
     * A profile the user may claim as their own.
     */
    public static class UnclaimedProfile implements Serializable {
        public String username;
    }

    public boolean isPublic() {
        return is_public;
    }

    /**
     * A missing or unreadable birthday counts as a minor, since the age is not known.
     */
    public boolean isMinor() {
        Calendar birthday = getBirthday();
        if (birthday == null) {
            return true;
        }
        // Calendar.MONTH counts from 0, so adding 1 gives the 1-12 month the static form expects.
        return isMinor(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH) + 1,
                birthday.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * @param month 1-12
     */
    public static boolean isMinor(int year, int month, int day) {
        // Integer.MIN_VALUE is the nothing-picked marker, the same one setBirthday uses, and
        // counts as a minor.
        if (year == Integer.MIN_VALUE || month == Integer.MIN_VALUE || day == Integer.MIN_VALUE) {
            return true;
        }
        Calendar comesOfAge = Calendar.getInstance();
        // Clearing zeroes the time of day. Coming of age then falls at midnight of the thirteenth
        // birthday, not at the current clock time.
        comesOfAge.clear();
        // Month goes back to 0-based. The calendar is lenient here, so a day past the month's end
        // rolls into the next month.
        comesOfAge.set(year, month - 1, day);
        comesOfAge.add(Calendar.YEAR, MINIMUM_AGE);
        // Born on day D of year Y, the user stops being a minor once midnight of day D in year
        // Y+13 has passed.
        return comesOfAge.after(Calendar.getInstance());
    }

    /**
     * Returns null without a readable birthday.
     */
    public Calendar getBirthday() {
        if (birthday == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.US);
        // Non-lenient, so an impossible day such as 30 February fails to parse and gives null
        // instead of rolling over.
        format.setLenient(false);
        try {
            Calendar calendar = Calendar.getInstance();
            // The parsed date is midnight in the default time zone.
            calendar.setTime(format.parse(birthday));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @param month 1-12. Integer.MIN_VALUE in any field (nothing picked) clears the birthday.
     */
    public void setBirthday(int year, int month, int day) {
        if (year == Integer.MIN_VALUE || month == Integer.MIN_VALUE || day == Integer.MIN_VALUE) {
            birthday = null;
        } else {
            // For example, (5, 3, 7) gives "0005-03-07", zero-padded to the pattern getBirthday
            // parses.
            birthday = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
        }
    }

    /**
     * The fields a PATCH of /accounts/_me may change; everything else stays null and is left out
     * of the JSON.
     */
    public Account getPatchAccountCopy(Context context) {
        // url, person_id, profile and unclaimed_profile stay null in the copy.
        Account copy = new Account();
        copy.username = username;
        copy.birthday = birthday;
        copy.is_public = is_public;
        if (preferences != null) {
            // Only receive_emails is copied; the other preference fields keep their defaults.
            copy.preferences = new AccountPreferences();
            copy.preferences.receive_emails = preferences.receive_emails;
        }
        return copy;
    }

    public Account deepClone() {
        // Copies by serialization, so every object reachable from this account must be
        // Serializable. An IOException from serializing becomes an IllegalStateException.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            Account clone = (Account) in.readObject();
            in.close();
            return clone;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Account could not be copied", e);
        }
    }
}
