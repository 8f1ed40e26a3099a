package com.lanvano.beatport.utils;

import android.view.View;
import android.widget.AbsListView;

/**
 * A list scroll listener that also reports how far the list has scrolled through a given height:
 * 0 at the top, 1 once the first item has moved up by that many pixels or left the screen.
 */
public abstract class EnhancedScrollListener implements AbsListView.OnScrollListener {

    private final float scrollHeight;

    /**
     * @param scrollHeight the scroll distance in pixels that counts as fully scrolled
     */
    public EnhancedScrollListener(float scrollHeight) {
        this.scrollHeight = scrollHeight;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount, getScrollRatio(view, firstVisibleItem));
    }

    private float getScrollRatio(AbsListView view, int firstVisibleItem) {
        // Null when the list has no rows.
        View topChild = view.getChildAt(0);
        // Once the first row has left the screen, the list counts as fully scrolled whatever the
        // new top row's offset.
        if (firstVisibleItem > 0) {
            return 1f;
        }
        // A child's top goes negative as it moves up, so the negation is the distance scrolled.
        float scrolled = topChild != null ? -topChild.getTop() : 0f;
        // A height of zero or less would divide by zero, so any upward scroll counts as full.
        if (scrollHeight <= 0) {
            return scrolled > 0 ? 1f : 0f;
        }
        // Example: height 200 with the top at -50 gives 0.25; a top at -300 clamps to 1.
        return Math.min(Math.max(scrolled, 0f), scrollHeight) / scrollHeight;
    }

    public abstract void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
                                    float ratio);
}
