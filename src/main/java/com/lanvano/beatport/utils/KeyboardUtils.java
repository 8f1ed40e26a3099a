/*
 * Shows and hides the soft keyboard for a view. A show request is posted to the view's message
 * queue and recorded per view in a weak map, so a hide call made before the posted show runs can
 * cancel it. Hiding also clears the view's focus.
 */
package com.lanvano.beatport.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.WeakHashMap;

public class KeyboardUtils {

    /**
     * Weak keys let a discarded view and its pending runnable be collected. Only the most recently
     * posted runnable per view is kept.
     */
    private static WeakHashMap<View, ImeShowRunnable> showRunnables = new WeakHashMap<View, ImeShowRunnable>();

    static class ImeShowRunnable implements Runnable {
        View view;

        private ImeShowRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            // The entry is removed only if it still holds this runnable, so a newer show request
            // for the same view stays cancellable.
            if (showRunnables.get(view) == this) {
                showRunnables.remove(view);
            }
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        }
    }

    /**
     * Show or hide the on-screen keyboard
     * @param view a view with context from which to get the input method service
     * @param isVisible if true, show the keyboard, if false, hide it
     */
    public static void setImeVisibility(View view, boolean isVisible) {

        Context context = view.getContext();
        if (isVisible) {
            ImeShowRunnable showRunnable = new ImeShowRunnable(view);
            // Replaces any earlier pending runnable in the map, but that earlier one remains
            // posted and will still run.
            showRunnables.put(view, showRunnable);
            view.post(showRunnable);
        } else {
            if (showRunnables.containsKey(view)) {
                view.removeCallbacks(showRunnables.remove(view));
            }
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * isActive reports whether the view is the input method's current target, which is not
     * strictly the same as the keyboard being on screen.
     */
    public static boolean isImeVisible(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.isActive(view);
    }
}
