/*
 * A ViewPager whose pages wrap around. setAdapter wraps the caller's adapter in LoopPagerAdapter,
 * which reports the real page count times LOOP_COUNT and maps each virtual position back to a real
 * one with modulo. The pager then jumps to a start position near the middle, so there is room to
 * page a long way in either direction. Data changes in the wrapped adapter reach the pager through
 * an observer that the wrapper registers.
 */
package com.lanvano.beatport.widgets.LoopingViewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager whose pages wrap around: after the last page comes the first again, in both
 * directions. The adapter is shown many times over, and paging starts in the middle.
 */
public class LoopViewPager extends ViewPager {

    /**
     * How many times the pages are repeated; a user never pages this far.
     */
    private static final int LOOP_COUNT = 1000;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        LoopPagerAdapter loopAdapter = new LoopPagerAdapter(adapter);
        super.setAdapter(loopAdapter);
        // smoothScroll is false, so the pager jumps straight to the start position instead of
        // animating across thousands of pages.
        super.setCurrentItem(loopAdapter.getStartPosition(), false);
    }

    /**
     * Repeats the pages of a wrapped adapter LOOP_COUNT times when there is more than one.
     */
    private static class LoopPagerAdapter extends PagerAdapter {
        private final PagerAdapter adapter;

        LoopPagerAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            // ViewPager observes only the wrapper. Without this forwarding, changes to the inner
            // adapter would never reach the pager.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        int getStartPosition() {
            int realCount = adapter.getCount();
            // With zero or one page nothing is repeated, so the pager starts at 0.
            if (realCount <= 1) {
                return 0;
            }
            int middle = getCount() / 2;
            // Subtracting the remainder snaps the start to a multiple of realCount, so the first
            // page shown is real page 0. For example, 3 pages give a count of 3000, middle 1500,
            // remainder 0, and a start of 1500, which maps to real page 0.
            return middle - middle % realCount;
        }

        private int toRealPosition(int position) {
            int realCount = adapter.getCount();
            // The zero check avoids dividing by zero when the wrapped adapter is empty.
            return realCount == 0 ? 0 : position % realCount;
        }

        @Override
        public int getCount() {
            int realCount = adapter.getCount();
            // A single page is not repeated, so it cannot be swiped onto copies of itself.
            return realCount > 1 ? realCount * LOOP_COUNT : realCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With 3 real pages, virtual position 1501 maps to real page 1.
            return adapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This method and getItemPosition pass straight through because they work on the item
            // object rather than on a position.
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return adapter.getItemPosition(object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, toRealPosition(position), object);
        }

        @Override
        public float getPageWidth(int position) {
            return adapter.getPageWidth(toRealPosition(position));
        }
    }
}
