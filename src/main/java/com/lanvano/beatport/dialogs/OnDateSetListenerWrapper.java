/*
 * Forwards a date to an optional callback unless it has been marked cancelled.
 * CustomDatePickerDialog sets that flag from both of its cancel paths. BirthdayDialogPicker builds
 * a fresh wrapper around itself for each dialog it creates, so a cancel does not carry over to the
 * next dialog. On a wrapper the flag stays set until setCancelled(false) is called.
 */
package com.lanvano.beatport.dialogs;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Wrapper class for {@link android.app.DatePickerDialog.OnDateSetListener} with the ability to detect
 * cancel event
 */
public class OnDateSetListenerWrapper implements DatePickerDialog.OnDateSetListener {
    private boolean cancelled;
    private DatePickerDialog.OnDateSetListener callback;

    OnDateSetListenerWrapper() {
        this(null);
    }

    OnDateSetListenerWrapper(DatePickerDialog.OnDateSetListener callback) {
        this.cancelled = false;
        this.callback = callback;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // A cancelled wrapper or a null callback drops the date without any error.
        if (!cancelled && callback != null) {
            callback.onDateSet(view, year, monthOfYear, dayOfMonth);
        }
    }

    public boolean getCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public DatePickerDialog.OnDateSetListener getCallback() {
        return callback;
    }

    public void setCallback(DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
    }
}
