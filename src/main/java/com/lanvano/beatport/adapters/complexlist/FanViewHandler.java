/*
 * Renders one fan as a list row with a name, an optional location line and an account image, and
 * opens that fan's screen when tapped. bindView writes into the standard text1 and text2 views and
 * into account_image, found by id on each bind. handleOnClick passes the tapped view on to the
 * intent factory together with the fan.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.FanActivity;
import com.lanvano.beatport.models.Fan;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;

import java.util.HashMap;

public class FanViewHandler implements ComplexViewHandler {
    @Override
    public View createView(Activity activity, ViewGroup parent, ComplexPresentationItem item, LayoutInflater inflater,
                           boolean isReusedView, int adapterPosition,
                           HashMap<String, Parcelable> savedScrollStates, boolean hasMoreRows) {
            return inflater.inflate(R.layout.fan_item, parent, false);
    }

    @Override
    public void bindView(Activity activity, ComplexPresentationItem item, View view, boolean recreatedForOrientationChange,
                         int adapterPosition, HashMap<String, Parcelable> savedScrollStates, boolean isSectionHeader,
                         boolean hasMoreRows) {
        Fan fan = (Fan) item.object;
        // A null fan returns before anything is written, so a reused row keeps whatever the
        // previous bind put into it.
        if(fan == null) return;

        TextView mainView = (TextView) view.findViewById(android.R.id.text1);
        // The name view is made visible on every bind so that it always shows.
        mainView.setVisibility(View.VISIBLE);
        mainView.setText(fan.getDisplayName());
        TextView subView = (TextView) view.findViewById(android.R.id.text2);
        // The location line shows only for a non-empty display_location. A null or zero-length
        // value hides it with GONE, so the row shrinks to the name alone.
        if(fan.display_location != null && fan.display_location.length() > 0) {
            subView.setVisibility(View.VISIBLE);
            subView.setText(fan.display_location);
        } else {
            subView.setVisibility(View.GONE);
        }
        ImageView image = (ImageView) view.findViewById(R.id.account_image);
        // The image is loaded at fit size with no cropping step, unlike the event row.
        ImageUtils.createImageRequestCreator(activity, fan, ImageSizeType.fit())
                .into(image);
    }

    @Override
    public View getClickListenerView(View view) {
        // When the layout has a child with id front, clicks are attached to it; otherwise they go
        // to the root view.
        View front = view.findViewById(R.id.front);
        return front != null ? front : view;
    }

    @Override
    public boolean handleOnClick(Activity activity, View view, ComplexPresentationItem item, ComplexPresentationSection section) {
        Fan fan = (Fan) item.object;
        // The clicked view is handed to the intent factory along with the fan, and the resulting
        // intent is started at once.
        Intent fanIntent = FanActivity.createViewFanIntentHeroAnimation(activity, fan, view);
        activity.startActivity(fanIntent);
        return true;
    }
}
