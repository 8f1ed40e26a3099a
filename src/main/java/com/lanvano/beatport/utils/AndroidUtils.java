package com.lanvano.beatport.utils;

import android.os.Build;

public class AndroidUtils {

    /**
     *  Returns true if the android OS is ICS or older
     *
     * @return boolean true if the android OS is ICS or older
     */
    public static boolean isRunningOldOs() {
        // True for API 15 and below.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return true;
        }

        return false;
    }

    /**
     *  Returns true if the app is allowed to draw content behind the status bar
     *
     * @return boolean true if the app is allowed to draw content behind the status bar
     */
    public static boolean canDrawContentBehindStatusBar() {
        // API 19 is KitKat, the first level where this app draws behind the status bar.
        if(Build.VERSION.SDK_INT >= 19) {
            return true;
        }

        return false;
    }

    public static boolean isOlderThanApi18() {
        // API 18 is JELLY_BEAN_MR2, so this is true for API 17 and below.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isLOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
