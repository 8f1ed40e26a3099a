package com.lanvano.beatport.utils;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Helpers for the design support library widgets.
 */
public class DesignLibUtils {

    /**
     * Gives the tab titles the app's font. TabLayout builds its tab views itself, so they miss the
     * font the rest of the layout gets; call after the tabs exist (e.g. after setupWithViewPager).
     */
    public static void setupTabFormatting(TabLayout tabLayout) {
        // With no configured font there is nothing to apply, and with no children the tabs have
        // not been built yet.
        String fontPath = CalligraphyConfig.get().getFontPath();
        if (fontPath == null || tabLayout.getChildCount() == 0) {
            return;
        }
        // The first child is taken as a ViewGroup and the tab titles are searched for below it.
        applyFont((ViewGroup) tabLayout.getChildAt(0), fontPath);
    }

    private static void applyFont(ViewGroup group, String fontPath) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                CalligraphyUtils.applyFontToTextView(child.getContext(), (TextView) child, fontPath);
            } else if (child instanceof ViewGroup) {
                // Recursion reaches TextViews at any depth; a TextView's own children are not
                // searched.
                applyFont((ViewGroup) child, fontPath);
            }
        }
    }
}
