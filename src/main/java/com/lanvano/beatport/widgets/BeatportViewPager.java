/*
 * Looping view pager that reruns the supplied transformer on every non-decor child after each
 * layout change, and sets its height to that of its tallest child. Before Lollipop it also orders
 * child drawing by horizontal scale, so larger pages are drawn later, over smaller ones. From
 * Lollipop on it keeps the default order.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.utils.AndroidUtils;
import com.lanvano.beatport.widgets.LoopingViewPager.LoopViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Re-applies the page transformer after every layout change
 * and sizes itself to its tallest child.
 */
public class BeatportViewPager extends LoopViewPager {

    private static String TAG = ViewPager.class.getSimpleName();

    public BeatportViewPager(Context context) {
        super(context);
    }

    public BeatportViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final ViewPager.PageTransformer transformer) {
        addOnLayoutChangeListener(
            new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int scrollX = getScrollX();
                    int childCount = getChildCount();
                    for (int i = 0; i < childCount; ++i) {
                        View child = getChildAt(i);

                        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                        if (lp.isDecor) continue;

                        // Position is the child's offset from the scrolled viewport in page
                        // widths: with a 1080-pixel content width, scrollX 1080 and a child at
                        // left 2160, the position is 1.0, one page to the right.
                        final float transformPos = (float) (child.getLeft() - scrollX) / (getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
                        transformer.transformPage(child, transformPos);
                    }
                }
            }
        );
        super.setPageTransformer(reverseDrawingOrder, transformer);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (NullPointerException e) {
            Log.d("ViewPager", "Nullpointer skipped");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // determine maximum child height
        int maxChildHeight = 0;

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);

            // Each child is measured with the pager's width spec and an unspecified height so it
            // reports its natural height; the first super call has already measured the pager and
            // its pages.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int ch = child.getMeasuredHeight();

            if (ch > maxChildHeight) {
                maxChildHeight = ch;
            }
        }

        // Measure the ViewPager again using the same widthMeasureSpec and a determined
        // heightMeasureSpec
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (AndroidUtils.isLOrAbove())
        {
            return i; //let the default do the trick on L and above
        }

        final List<View> views = new ArrayList<>();
        for (int j = 0; j < getChildCount(); ++j)
        {
            views.add(getChildAt(j));
        }

        // Sorting by ascending scaleX gives the i-th drawing slot to the page with the i-th
        // smallest scale.
        Collections.sort(views, new Comparator<View>()
            {
                @Override
                public int compare(View viewTo, View viewFrom)
                {
                    return compareByScaleX(viewTo,  viewFrom);
                }

                public int compareByScaleX(View viewTo, View viewFrom)
                {
                    return Float.valueOf(viewTo.getScaleX()).compareTo(Float.valueOf(viewFrom.getScaleX()));
                }
            });

        int result = 0;
        // The loop maps the sorted view back to its real child index, which is what the drawing
        // order expects. With scales 1.0, 0.8 and 0.9 for children 0, 1 and 2, the results are 1,
        // 2, 0, so child 0 is drawn last.
        for (int k = 0; k < getChildCount(); ++k)
        {
            if (views.get(i) == getChildAt(k))
            {
                result = k;
                break;
            }
        }

        return result;
    }
}
