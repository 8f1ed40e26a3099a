package com.lanvano.beatport.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Month/year picker: the day spinner is hidden where possible, and months are exchanged with
 * callers as 1-12.
 */
public class BirthdayDialogPicker extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    DatePickerDialog.OnDateSetListener dateSetListener;

    private int year;
    private int month;
    private int day;

    public static BirthdayDialogPicker createDialogFragment(
            DatePickerDialog.OnDateSetListener callBack, int year, int month, int day) {
        BirthdayDialogPicker f = new BirthdayDialogPicker();
        f.dateSetListener = callBack;
        f.year = year;
        // Callers pass months as 1-12; DatePickerDialog wants 0-11, so March (3) becomes 2.
        f.month = month -1; // The DatePickerDialog uses zero-based months, so the month needs to be adjusted here
        f.day = day;
        return f;
    }

    public static DialogFragment createDialogFragment(
            DatePickerDialog.OnDateSetListener callBack) {
        BirthdayDialogPicker f = new BirthdayDialogPicker();
        f.dateSetListener = callBack;
        // MIN_VALUE marks "no date given"; onCreateDialog swaps in a default date when it sees it
        // in year.
        f.year = Integer.MIN_VALUE;
        f.month = Integer.MIN_VALUE;
        f.day = Integer.MIN_VALUE;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt("year", Integer.MIN_VALUE);
            month = savedInstanceState.getInt("month", Integer.MIN_VALUE);
            day = savedInstanceState.getInt("day", Integer.MIN_VALUE);
        }
        // Callers show this dialog from their child fragment manager, so a restored dialog finds
        // a listening caller as its parent fragment.
        if (dateSetListener == null && getParentFragment() instanceof DatePickerDialog.OnDateSetListener) {
            dateSetListener = (DatePickerDialog.OnDateSetListener) getParentFragment();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("year", year);
        outState.putInt("month", month);
        outState.putInt("day", day);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Default to the first day of the current month, 13 years ago
        if (year == Integer.MIN_VALUE) {
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR) - 13;
            month = c.get(Calendar.MONTH);
            day = 1;
        }

        // Create a new instance of DatePickerDialog and return it
        OnDateSetListenerWrapper listenerWrapper = new OnDateSetListenerWrapper(this);
        // The wrapper stands between the dialog and this fragment so a cancel click can suppress
        // onDateSet.
        DatePickerDialog dialog = new CustomDatePickerDialog(getActivity(), listenerWrapper, year, month, day);

        try {
            Resources systemResources = Resources.getSystem();
            // Looks up the platform's internal day spinner id by name; it may not exist, hence the
            // null check and catch.
            int daySpinnerId = systemResources.getIdentifier("day", "id", "android");

            View monthDayLayout = dialog.getDatePicker().findViewById(daySpinnerId);

            if (monthDayLayout != null) {
                monthDayLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // won't work on certain OS builds
        }

        return dialog;
    }

    /**
     * Converts back to 1-12 months, e.g. 0 from the picker is reported as 1.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // Passing the results to the callBack class
        if (dateSetListener != null)
            dateSetListener.onDateSet(view, year, month + 1, day);

    }

}
