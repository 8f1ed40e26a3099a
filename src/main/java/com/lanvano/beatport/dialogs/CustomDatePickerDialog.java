/*
 * Extends the platform date picker so that a cancel is recorded on the OnDateSetListenerWrapper,
 * which then drops the date callback. Samsung devices on SDK 21 or 22 with a non-English default
 * language get a spinner style and a transparent window background. When AndroidUtils.isLOrAbove()
 * is false, the title tracks the chosen month and year as the date changes.
 */
package com.lanvano.beatport.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.DatePicker;

import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * {@link DatePickerDialog} with the ability to detect "Cancel" button click.
 */
public class CustomDatePickerDialog extends DatePickerDialog {
    private OnDateSetListenerWrapper listenerWrapper;

    public CustomDatePickerDialog(Context context, OnDateSetListenerWrapper onDateSetListener, int year, int monthOfYear, int dayOfMonth) {
        // A theme of 0 leaves the choice of theme to the platform. The static check can run here,
        // before the field is assigned, because it reads only device and locale state.
        super(context, (isSamsungSpinnerTheme() ?  R.style.Beatport_spinner_datepicker_style: 0),
                onDateSetListener, year, monthOfYear, dayOfMonth);
        listenerWrapper = onDateSetListener;

        if (isSamsungSpinnerTheme()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        updateTitle(year, monthOfYear, dayOfMonth);

        // Replaces the negative button with one whose listener marks the wrapper as cancelled, so
        // the wrapper suppresses any later date callback.
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getResources().getString(android.R.string.cancel),
                new OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            // User clicked "Cancel"
                            listenerWrapper.setCancelled(true);
                        }
                    }
                });

    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        updateTitle(year, month, day);
    }

    /**
     * Also marks a cancel when the negative button's click reaches the dialog itself. Every other
     * button goes to the platform handling, which passes the date on to the wrapper.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_NEGATIVE:
                listenerWrapper.setCancelled(true);
                break;
            default:
                super.onClick(dialog, which);
        }
    }

    /**
     * Calendar.set takes the zero-based month as given, so month 0 shows January. The "MMMM yyyy"
     * pattern in the default locale gives the full month name and a four-digit year; the day only
     * fills out the calendar value.
     */
    private void updateTitle(int year, int monthOfYear, int dayOfMonth) {
        if (!AndroidUtils.isLOrAbove()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
            Calendar calendar =  Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            setTitle(dateFormat.format(calendar.getTime()));
        }
    }

    /**
     * All three conditions must hold: manufacturer "samsung" in any letter case, SDK 21 or 22
     * inclusive, and a default language other than "en". For example, SDK 23 or an English locale
     * gives false.
     */
    private static  boolean isSamsungSpinnerTheme() {
        boolean isSamsungTheme = Build.MANUFACTURER.equalsIgnoreCase("samsung") &&
                (isSdkInRange(21, 22));

        return isSamsungTheme && !isEnglishLocale();
    }

    private static boolean isEnglishLocale() {
        return Locale.getDefault().getLanguage().equals("en");
    }

    private static boolean isSdkInRange(int min, int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }
}
