package com.lanvano.beatport.base;

/**
 * Implemented by fragments that join the activity's back-press chain through
 * addOnBackPressedListener.
 */
public interface OnBackPressedListener {

    /**
     * @return true if the press was handled, which keeps the activity's own back handling from running.
     */
    boolean onBackPressed();
}
