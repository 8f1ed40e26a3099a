/*
 * Adds horizontal snapping to a RecyclerView. Once snapping is on, a scroll that a drag started
 * ends with a smooth scroll that lines up the child nearest the left edge, offset by three
 * quarters of a page-margin dimension. A one-shot layout-change listener snaps the first child
 * once layout stops changing. A scroll listener tracks the drag, settle and idle states in
 * snapPending and settling. dispatchTouchEvent can also mark a snap as pending for quick touches
 * during a settle, and detaching drops any delayed snap still queued on the handler.
 */
package com.lanvano.beatport.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanvano.beatport.R;

public class SnappingRecyclerView extends RecyclerView {
    /**
     * Two touch events closer together than this, while settling and reported as dragging, mark a
     * snap as pending.
     */
    private static final int TOUCH_TIMEOUT_MS = 20;
    /**
     * Delay between layout becoming stable and the first snap to child 0.
     */
    private static final int SNAP_DELAY_MS = 20;
    private boolean snapEnabled = false;
    /**
     * Set when a drag starts outside a settle and read at the next idle state to decide whether to
     * snap.
     */
    private boolean snapPending = false;
    /**
     * True from SETTLING until the next IDLE, and it keeps a new drag from setting snapPending
     * directly.
     */
    private boolean settling = false;
    private long lastTouchTime = 0;
    /**
     * Last state the scroll listener saw, read by dispatchTouchEvent.
     */
    private int scrollState;
    /**
     * Runs the delayed first snap; its queue is cleared in onDetachedFromWindow.
     */
    private Handler handler;

    public SnappingRecyclerView(Context context) {
        super(context);
        handler = new Handler();
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
    }

    public void setSnapEnabled(boolean enabled) {
        snapEnabled = enabled;
        if (enabled) {
            addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Waits for a layout pass whose bounds equal the previous ones, then removes
                    // itself so the initial snap happens once per enable.
                    if (left == oldLeft && right == oldRight && top == oldTop && bottom == oldBottom) {
                        removeOnLayoutChangeListener(this);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // With no children getChildAt returns null, and snapTo then does
                                // nothing.
                                snapTo(getChildAt(0));
                            }
                        }, SNAP_DELAY_MS);
                    }
                }
            });
            // setOnScrollListener keeps a single listener, so enabling again replaces the earlier
            // one and passing null below removes it.
            setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // A drag that begins during a settle leaves snapPending alone, and only
                    // dispatchTouchEvent can set it then.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (!settling) {
                            snapPending = true;
                        }
                    } else {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (snapPending) {
                                // No snap when the last laid-out child is the adapter's last item
                                // and fully visible. For example, with 10 items the last child at
                                // position 9 lying inside the bounds keeps the list at its end.
                                View itemView = getChildAt(getChildCount() - 1);
                                int childId = getChildAdapterPosition(itemView);
                                boolean fullyVisible = isChildFullyVisible(recyclerView, itemView);
                                if (childId != getAdapter().getItemCount() - 1 || !fullyVisible) {
                                    // Picks the child whose left x is nearest the RecyclerView's
                                    // left edge.
                                    itemView = findClosestChild(0);
                                    snapTo(itemView);
                                }
                            }
                            // Every idle clears both flags, so each snap needs a fresh trigger.
                            snapPending = false;
                            settling = false;
                        } else {
                            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                                settling = true;
                            }
                        }
                    }
                    scrollState = newState;
                }
            });

        } else {
            setOnScrollListener(null);
        }
    }

    /**
     * Checks only the horizontal extent, comparing the item's x and x plus width with the drawing
     * rect's left and right.
     */
    private boolean isChildFullyVisible(View recyclerView, View itemView) {
        boolean isFullyVisible = false;
        Rect visibleArea = new Rect();
        recyclerView.getDrawingRect(visibleArea);
        float itemLeft = itemView.getX();
        float itemRight = itemLeft + itemView.getWidth();

        if (visibleArea.left <= itemLeft && visibleArea.right >= itemRight) {
            isFullyVisible = true;
        }
        return isFullyVisible;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!snapEnabled) {
            return super.dispatchTouchEvent(event);
        } else {
            long now = System.currentTimeMillis();
            // Example: while settling and last reported as dragging, two events 10 ms apart (under
            // 20) set snapPending, so the next idle snaps.
            if (settling && scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (now - lastTouchTime < TOUCH_TIMEOUT_MS) {
                    snapPending = true;
                }
            }
            lastTouchTime = now;
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending initial snap so it never runs on a detached view.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Starting delta at 9999 means only children within 9999 px of scrollX can win, and ties keep
     * the earlier child. For example, children at x -120 and 200 give -120. Returns null when
     * there are no children.
     */
    private View findClosestChild(int scrollX) {
        int delta = 9999;
        View closestChildView = null;
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                int diff = (int) childView.getX() - scrollX;
                if (Math.abs(diff) < Math.abs(delta)) {
                    delta = diff;
                    closestChildView = childView;
                }
            }
        }
        return closestChildView;
    }

    private void snapTo(View view) {
        if (view != null) {
            // Halts any running fling before the smooth scroll starts.
            stopScroll();
            int viewScrollX = getViewX(view);
            // A child already at x 0 stays put. Otherwise the scroll is x minus 0.75 × margin,
            // e.g. x 120 with a 40 px margin scrolls by 90 px, and a negative x scrolls left.
            if (viewScrollX != 0) {
                float marginPadding = getResources().getDimensionPixelOffset(R.dimen.default_page_margin) * 0.75f;
                smoothScrollBy((int) (viewScrollX - marginPadding), 0);
            }
        }
    }

    private int getViewX(View v) {
        return (int) v.getX();
    }
}
