/*
 * Fans each AbsListView scroll callback out to a list of delegate listeners in the order they were
 * added. This lets one list view feed several listeners through its single OnScrollListener slot.
 */
package com.lanvano.beatport.utils;

import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

public class OnScrollDelegator implements AbsListView.OnScrollListener {
    List<AbsListView.OnScrollListener> listeners = new ArrayList<>();

    public void addDelegateListener(AbsListView.OnScrollListener newDelegate) {
        // contains compares with equals, so an equal listener is never added a second time.
        if (!listeners.contains(newDelegate)) // prevent double adds
            listeners.add(newDelegate);
    }

    public void replaceDelegateListener(AbsListView.OnScrollListener newDelegate) {
        List<AbsListView.OnScrollListener> dupes = new ArrayList<>();
        for (AbsListView.OnScrollListener delegate : listeners) {
            // isInstance matches delegates of the new listener's class or its subclasses. For
            // example, replacing with a listener of class X removes every X, including the same
            // object, before the new one is appended last.
            if (newDelegate.getClass().isInstance(delegate)) { // remove old-class delegates
                dupes.add(delegate);
            }
        }
        // Matches are collected first and removed afterwards, because removing inside the for-each
        // loop would break the iteration.
        listeners.removeAll(dupes);

        addDelegateListener(newDelegate); // will not double-add
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener delegate : listeners) {
            delegate.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener delegate : listeners) {
            delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
