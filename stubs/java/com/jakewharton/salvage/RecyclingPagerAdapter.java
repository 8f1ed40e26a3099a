// Stand-in for salvage's com.jakewharton.salvage.RecyclingPagerAdapter (library not served by any
// registry): a PagerAdapter that builds pages ListAdapter-style through getView and hands a
// destroyed page's view back as convertView for a later page of the same view type.
package com.jakewharton.salvage;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * Spare views by view type.
     */
    private final SparseArray<List<View>> mScrapViews = new SparseArray<List<View>>();

    /**
     * View type of each page now in a pager (the pages' own tags stay free for the subclass).
     */
    private final Map<View, Integer> mActiveViewTypes = new IdentityHashMap<View, Integer>();

    /**
     * convertView is a view of the same type that left the pager, or null; the returned view is
     * added to the container here.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    /**
     * Types run from 0 to getViewTypeCount() - 1; a page of any other type is not recycled.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        View convertView = null;
        List<View> scrap = mScrapViews.get(viewType);
        if (scrap != null && !scrap.isEmpty()) {
            convertView = scrap.remove(scrap.size() - 1);
        }
        View view = getView(position, convertView, container);
        container.addView(view);
        mActiveViewTypes.put(view, viewType);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        Integer viewType = mActiveViewTypes.remove(view);
        if (viewType != null && viewType >= 0 && viewType < getViewTypeCount()) {
            List<View> scrap = mScrapViews.get(viewType);
            if (scrap == null) {
                scrap = new ArrayList<View>();
                mScrapViews.put(viewType, scrap);
            }
            scrap.add(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
