// Stand-in for the SwipeBack library's com.hannesdorfmann.swipeback.transformer.SwipeBackTransformer
// (library not served by any registry): callbacks that follow a swipe-back gesture.
package com.hannesdorfmann.swipeback.transformer;

import android.app.Activity;
import android.view.View;

import com.hannesdorfmann.swipeback.SwipeBack;

public interface SwipeBackTransformer {

    /**
     * Called when the transformer is set; swipeBackView is the area revealed behind the content.
     */
    void onSwipeBackViewCreated(SwipeBack swipeBack, Activity activity, View swipeBackView);

    /**
     * The content was swiped all the way off; it stays there until close() is called.
     */
    void onSwipeBackCompleted(SwipeBack swipeBack, Activity activity);

    /**
     * The content is back in its place after a swipe that did not complete, or after close().
     */
    void onSwipeBackReseted(SwipeBack swipeBack, Activity activity);

    /**
     * Called for each step of the content's movement. openRatio is pixelOffset divided by the
     * swipe size: 0 in place, 1 fully swiped.
     */
    void onSwiping(SwipeBack swipeBack, float openRatio, int pixelOffset);
}
