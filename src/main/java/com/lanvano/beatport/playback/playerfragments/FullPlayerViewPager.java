/*
 * A ViewPager that keeps its own reference to the PageTransformer it is given and reapplies it to
 * the pages after every layout change of the pager itself. Both constructors register the view as
 * its own layout-change listener. setPageTransformer stores the transformer, and onLayoutChange
 * calls forceTransformPages, which works out each page's position from its left edge and the
 * current scroll offset.
 */
package com.lanvano.beatport.playback.playerfragments;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class FullPlayerViewPager extends ViewPager implements View.OnLayoutChangeListener {

    /**
     * Kept because forceTransformPages needs the transformer; it stays null until
     * setPageTransformer is called, and null is skipped.
     */
    protected PageTransformer mTransformer;

    public FullPlayerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayoutListener(context);
    }
    public FullPlayerViewPager(Context context) {
        super(context);
        setupLayoutListener(context);
    }

    /**
     * Re-applies the PageTransformer to the pages whenever the layout changes.
     */
    private void setupLayoutListener(Context context) {
        addOnLayoutChangeListener(this);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer);
        mTransformer = transformer;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        forceTransformPages();
    }

    /*
     * Applies the current PageTransformer to every non-decor child based on its position
     * relative to the current scroll offset.
     */
    public void forceTransformPages() {
        int scrollX = this.getScrollX();
        int childCount = this.getChildCount();

        for (
                int i = 0; i < childCount; i++) {
            final View child = this.getChildAt(i);
            final ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();

            // Decor views are not pages, so they get no transform.
            if (lp.isDecor) continue;

            // Position is the child's left edge minus the scroll, divided by the width inside the
            // padding; e.g. width 1080 with no padding, child left 1080 and scrollX 540 gives 0.5.
            final float transformPos = (float) (
                    child.getLeft() - scrollX) / (this.getMeasuredWidth() - this
                    .getPaddingLeft() - this.getPaddingRight());

            if (mTransformer != null) {
                mTransformer.transformPage(child, transformPos);
            }
        }
    }
}
