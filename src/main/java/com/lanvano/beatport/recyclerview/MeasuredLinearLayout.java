package com.lanvano.beatport.recyclerview;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/** 
 * LinearLayoutManager that measures itself from its first child, so that
 * a RecyclerView in wrap_content state gets a proper size.
 * Measured sizes are kept and saved with the instance state.
 */
public class MeasuredLinearLayout extends LinearLayoutManager {
	/**
	 * Scratch buffer filled by measureChild: index 0 is width, index 1 is height, both including
	 * the child's margins.
	 */
	private int[] measuredSizes = new int[2];
	/**
	 * Integer.MIN_VALUE means no saved size; onMeasure re-uses the saved pair only when both width
	 * and height are set.
	 */
	private int savedWidth = Integer.MIN_VALUE;
	private int savedHeight = Integer.MIN_VALUE;

	public MeasuredLinearLayout(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public Parcelable onSaveInstanceState() {

		// Saving clears the cached sizes, so the next measure pass after a save measures again,
		// and the restored instance measures again for its new constraints as well.
		Parcelable superState = super.onSaveInstanceState();
		Bundle bundle = new Bundle();
		bundle.putParcelable("Super", superState);
		bundle.putInt("W", savedWidth);
		bundle.putInt("H", savedHeight);
		savedWidth = Integer.MIN_VALUE;
		savedHeight = Integer.MIN_VALUE;

		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// A state that is not the Bundle built in onSaveInstanceState fails the cast and is handed
		// to the superclass unchanged.
		try {
		Bundle bundle = (Bundle) state;
		savedWidth = Integer.MIN_VALUE;
		savedHeight = Integer.MIN_VALUE;
		super.onRestoreInstanceState(((Bundle) state).getParcelable("Super"));
		} catch(Exception e) {
			super.onRestoreInstanceState(state);
		}
	}

	/**
	 * This manager measures itself in onMeasure, so the RecyclerView must not auto-measure: only
	 * then does it bring its state's item count up to date before calling onMeasure.
	 */
	@Override
	public boolean isAutoMeasureEnabled() {
		return false;
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int wSpec, int hSpec) {
		// Once both sizes are known, the first child is never measured again, so later changes to
		// item content do not resize the view.
		if (savedWidth != Integer.MIN_VALUE && savedHeight != Integer.MIN_VALUE) { // re-use saved sizes
			setMeasuredDimension(savedWidth, savedHeight);
		} else { // calculate sizes
			int widthMode = View.MeasureSpec.getMode(wSpec);
			int heightMode = View.MeasureSpec.getMode(hSpec);
			int widthSize = View.MeasureSpec.getSize(wSpec);
			int heightSize = View.MeasureSpec.getSize(hSpec);
			int width = 0;
			int height = 0;
			if (getItemCount() > 0) {
				if (getOrientation() == HORIZONTAL){
					// Horizontal lists leave width unconstrained and use the parent's height spec;
					// vertical lists do the reverse, so the first item sets the size along the
					// scroll axis.
					measureChild(recycler, 0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), hSpec, measuredSizes);
					width = measuredSizes[0];
					height = measuredSizes[1];
				} else {
					measureChild(recycler, 0, wSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), measuredSizes);
					width = measuredSizes[0];
					height = measuredSizes[1];
				}
			}
			// EXACTLY replaces the child-based size with the spec size; AT_MOST and UNSPECIFIED
			// keep the child's measurement and do not clamp it to the spec.
			switch (widthMode) {
				case View.MeasureSpec.EXACTLY:
					width = widthSize;
				case View.MeasureSpec.AT_MOST:
				case View.MeasureSpec.UNSPECIFIED:
			}

			switch (heightMode) {
				case View.MeasureSpec.EXACTLY:
					height = heightSize;
				case View.MeasureSpec.AT_MOST:
				case View.MeasureSpec.UNSPECIFIED:
			}

			// Save measured sizes so later passes can re-use them
			savedWidth = width > 0 ? width : savedWidth;
			// Zero sizes are not cached, so an empty list measures 0x0 and measures again on the
			// next pass.
			savedHeight = height > 0 ? height : savedHeight;
			setMeasuredDimension(width, height);
		}
	}

	private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
		View view = recycler.getViewForPosition(position);
		// Binds the view so it is measured with real content for position 0; the view is recycled
		// after measuring.
		recycler.bindViewToPosition(view, position);

		if (view != null) {
			RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

			// The RecyclerView's padding is subtracted from the available space before the child's
			// own layout size is applied.
			view.measure(ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width),
					ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height));

			measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
			measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
			recycler.recycleView(view);
		}
	}
}
