/*
 * Measures a grid that cannot scroll vertically. For a height spec that isn't exact, the height
 * covers every row, each as tall as one column is wide. The superclass measure runs first, and its
 * result is then replaced.
 */
package com.lanvano.beatport.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * GridLayoutManager that sizes its height as if all grid items were square:
 * the number of rows times the column width, unless the height is exact.
 */
public class SquareItemGridLayoutManager extends GridLayoutManager {
    public SquareItemGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int heightSize;

        int widthSize = View.MeasureSpec.getSize(widthSpec);
        heightSize = View.MeasureSpec.getSize(heightSpec);

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
                // Example: 7 items in 3 spans at width 300 give ceil(2.33) = 3 rows × 100 = 300.
                // Column width uses integer division, so width 301 still gives 100 per row.
                float viewRows = (float) getItemCount() / (float) getSpanCount();
                heightSize = (int) (Math.ceil(viewRows) * (double) (widthSize / getSpanCount()));
                break;
            default:
                heightSize = 0;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
