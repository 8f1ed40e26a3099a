/*
 * Snapshot of a view's measured size and on-screen position, with an optional colour, kept as
 * plain ints so the item can be serialized.
 */
package com.lanvano.beatport.models;

import android.view.View;

import java.io.Serializable;

public class HeroAnimationItem implements Serializable
{
	public int xPos;
	public int yPos;
	public int width;
	public int height;
	public int behindColor;

	public HeroAnimationItem(View view)
	{
		// Integer.MIN_VALUE marks the colour as unset, so a real colour equal to that value would
		// also read as unset.
		applyMeasurements(view, Integer.MIN_VALUE);
	}

	public HeroAnimationItem(View view, int behindColor)
	{
		applyMeasurements(view, behindColor);
	}

	/**
	 * Values are read once, at construction, so the view must already be measured, and later
	 * layout changes are not reflected.
	 */
	private void applyMeasurements(View view, int behindColor)
	{
		this.width = view.getMeasuredWidth();
		this.height = view.getMeasuredHeight();
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		this.xPos = location[0];
		this.yPos = location[1];
		this.behindColor = behindColor;
	}

	public boolean isBehindColorSet()
	{
		return this.behindColor != Integer.MIN_VALUE;
	}

	@Override
	public String toString()
	{
		return "xPos: " + this.xPos + " yPos:" + this.yPos + " h:" + this.height + " w:" + this.width;
	}
}
