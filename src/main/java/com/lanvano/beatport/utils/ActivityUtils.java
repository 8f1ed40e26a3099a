package com.lanvano.beatport.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.lanvano.beatport.R;

/**
 * Sizes of the screen and of the system and action bars, in pixels.
 */
public class ActivityUtils {

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // The app's own actionBarSize attribute is tried first, then the platform's. The result is
        // 0 when the theme defines neither.
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, value, true)
                || context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimension by name and returns 0 when this
        // platform does not define it.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The part of the content that lies under the status bar: its height when the theme draws
     * behind a translucent status bar (KitKat and up), otherwise 0.
     */
    public static int getContentHeightUnderStatusBar(Context context) {
        // windowTranslucentStatus exists only from KitKat on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus});
        boolean translucent = attributes.getBoolean(0, false);
        // A TypedArray must be recycled once read. The boolean is copied out before that.
        attributes.recycle();
        return translucent ? getStatusBarHeight(context) : 0;
    }

    /**
     * How far down the screen the activity's content starts.
     */
    public static int getContentHeightOffsetByStatusBar(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return 0;
        }
        int[] location = new int[2];
        // location[1] is the top edge of the content in screen pixels.
        content.getLocationOnScreen(location);
        return location[1];
    }

    public static int getScreenWidth(Context context) {
        // Width and height follow the current orientation.
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
