/*
 * Builds toasts from a custom layout that holds a message and an icon. makeToast assembles one and
 * returns it, and the negative and positive helpers pass it an error or checkmark icon and show
 * the result straight away.
 */
package com.lanvano.beatport.utils;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvano.beatport.R;

/**
 * A utility class for creating and displaying custom toasts.
 */
public class ToastUtils {

    @CheckResult
    public static Toast makeToast(String message, @DrawableRes int iconResource, Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_layout, null);

        TextView tv = (TextView) layout.findViewById(android.R.id.text1);
        tv.setText(message);
        ImageView iv = (ImageView) layout.findViewById(android.R.id.icon);
        iv.setImageResource(iconResource);

        final Toast toast = new Toast(context);

        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);

        return toast;
    }

    public static void makeNegativeToast(String message, Context context) {
        ToastUtils.makeToast(message, R.drawable.ic_onboarding_toast_error, context).show();
    }

    public static void makePositiveToast(String message, Context context) {
        ToastUtils.makeToast(message, R.drawable.ic_onboarding_toast_checkmark, context).show();
    }
}
