/*
 * Walks a view tree depth-first and sets the same enabled flag on every group and every leaf view
 * in it.
 */
package com.lanvano.beatport.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    /**
     * Enables or disables the group and every view inside it.
     */
    public static void enableViewGroup(ViewGroup viewGroup, boolean enabled) {
        viewGroup.setEnabled(enabled);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // A nested group is handled by the recursive call, which also sets the nested group's
            // own flag.
            if (child instanceof ViewGroup) {
                enableViewGroup((ViewGroup) child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }
}
