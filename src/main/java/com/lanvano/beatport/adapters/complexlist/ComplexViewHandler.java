package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Interface that is used to return view handlers that inflate and populate the item layouts for a row
 */
public interface ComplexViewHandler extends ComplexClickHandler {

    /**
     * Called once per new row view. bindView fills it for each item, including recycled views.
     */
    View createView(Activity activity, ViewGroup parent, ComplexPresentationItem item, LayoutInflater inflater, boolean isKeymapEnabled,
                    int selectedPosition, HashMap<String, Parcelable> highlightedSoundSparkSeekerMap,
                    boolean isTablet);

    void bindView(Activity activity, ComplexPresentationItem item, View view, boolean hasFocus,
                  int position, HashMap<String, Parcelable> highlightedSoundSparkSeekerMap, boolean isTablet,
                  boolean shouldHighlight);

    /**
     * Returns the view that receives click listeners and tags. It may return null.
     */
    View getClickListenerView(View itemView);
}
