package com.lanvano.beatport.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Scales the text down from the requested size until it fits the measured content area. It never
 * goes below minTextSize.
 */
public class AutoResizeTextView extends TextView {
	private TextPaint textPaint;
	private RectF availableSpace;
	private final RectF measuredBounds = new RectF();
	private int layoutWidth;
	private static final int NO_LINE_LIMIT = -1;
	private int maxLines;
	private float textSize;
	private boolean initialized;
	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0.0f;

	private float minTextSize = 20;

	private boolean sizeCacheEnabled = true;

	private SparseIntArray sizeCache;

	public AutoResizeTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public AutoResizeTextView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	public AutoResizeTextView(Context context) {
		super(context);
		init(null, 0);
	}

	private void init(AttributeSet attrs, int defStyle) {
		// Create the text paint object once and continue to reuse it.
		textPaint = new TextPaint(getPaint());

		// Remember the requested text size.
		textSize = getTextSize();

		// Create the available space rectangle once and continue reusing it.
		availableSpace = new RectF();

		sizeCache = new SparseIntArray();

		// If max lines is not yet set then set it to the default.
		if (maxLines == 0) {
			maxLines = NO_LINE_LIMIT;
		}

		// Resizing is allowed from now on.
		initialized = true;

		readStyledAttributes(attrs, defStyle);
	}

	public void setText(final CharSequence text, final BufferType type) {
		super.setText(text, type);

		resizeToFit();
	}

	@Override
	public void setTextSize(final float textSize) {
		this.textSize = textSize;
		// Cached sizes were searched up to the old size limit, so they no longer apply.
		sizeCache.clear();
		resizeText(getText().toString());
	}

	public void setMaxLines(final int maxLines) {
		super.setMaxLines(maxLines);

		this.maxLines = maxLines;

		resizeToFit();
	}

	public int getMaxLines() {
		return maxLines;
	}

	public void setSingleLine() {
		super.setSingleLine();

		maxLines = 1;

		resizeToFit();
	}

	public void setSingleLine(final boolean boolValue) {
		super.setSingleLine(boolValue);

		if (boolValue) {
			maxLines = 1;
		} else {
			maxLines = NO_LINE_LIMIT;
		}

		resizeToFit();
	}

	public void setLines(final int lines) {
		super.setLines(lines);

		maxLines = lines;

		resizeToFit();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTextSize(final int unit, final float size) {
		final Context c = getContext();
		Resources r;

		if (c == null) {
			r = Resources.getSystem();
		} else {
			r = c.getResources();
		}

		// Converted to pixels because resizeText applies the fitted size with COMPLEX_UNIT_PX.
		textSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
		sizeCache.clear();
		resizeText(getText().toString());
	}

	@Override
	public void setLineSpacing(final float add, final float mult) {
		super.setLineSpacing(add, mult);

		// Kept so the tester's StaticLayout measures with the same spacing the view draws with.
		lineSpacingMultiplier = mult;
		lineSpacingExtra = add;
	}

	/**
	 * Set the lower text size limit and resize the text
	 */
	public void setMinTextSize(final float minTextSize) {
		this.minTextSize = minTextSize;
		resizeToFit();
	}

	private void resizeToFit() {
		resizeText(getText().toString());
	}

	/**
	 * Resize the text size with default width and height
	 */
	private void resizeText(final String text) {
		// TextView's constructor can call setText before this class's fields are assigned. This
		// flag keeps that call away from the null paint, rectangle and cache.
		if (!initialized) {
			// Do not resize until the view has been initialised.
			return;
		}

		// Get the bounds of the text within the {@link TextView}.
		final int startSize = (int) minTextSize;
		final int heightLimit = getMeasuredHeight()
				- getCompoundPaddingBottom() - getCompoundPaddingTop();
		layoutWidth = Math.max(0, getMeasuredWidth() - getCompoundPaddingLeft()
				- getCompoundPaddingRight());
		availableSpace.right = layoutWidth;
		availableSpace.bottom = heightLimit;

		// This calls super so that textSize keeps the requested maximum. Going through this
		// class's setTextSize would overwrite textSize with the fitted size and clear the cache.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				findOptimalSize(startSize, (int) textSize, sizeTester,
						availableSpace));
	}

	public void enableSizeCache(final boolean enable) {
		sizeCacheEnabled = enable;
		sizeCache.clear();
		resizeText(getText().toString());
	}

	/**
	 * Returns optimal text size within the given bounds.
	 */
	private int findOptimalSize(final int lowerLimit, final int upperBound,
			final SizeTester sizeTester, final RectF availableSpace) {
		if (!sizeCacheEnabled) {
			return binarySearch(lowerLimit, upperBound, sizeTester,
					availableSpace);
		}

		final String text = getText().toString();
		// The key is the text length, so texts of equal length share one cached size.
		final int key = text == null ? 0 : text.length();
		int size = sizeCache.get(key);
		// SparseIntArray.get returns 0 for a missing key, so 0 means not cached.
		if (size != 0) {
			return (int) (this.fontSizeMultiplier * size);
		}
		size = binarySearch(lowerLimit, upperBound, sizeTester, availableSpace);
		sizeCache.put(key, size);
		return (int) (this.fontSizeMultiplier * size);
	}

	float fontSizeMultiplier = 1.0f;

	/**
	 * Return the optimal text size using a binary search.
	 * <p/>
	 * This assumes the line height strictly increases with increasing text size
	 * and consequently the function to maximize is assumed strictly unimodal.
	 */
	private static int binarySearch(final int start, final int end,
			final SizeTester sizeTester, final RectF availableSpace) {
		int lastBest = start;
		int lo = start;
		// Only sizes from start to end - 1 are tried. If start is already past that, the loop is
		// skipped and start is returned.
		int hi = end - 1;
		int mid = 0;
		while (lo <= hi) {
			// Since + binds tighter than >>>, this is (lo + hi) >>> 1. The unsigned shift keeps
			// the midpoint non-negative if the sum overflows. For example, lo 20 and hi 39 give
			// 29.
			mid = lo + hi >>> 1;
			final int midValCmp = sizeTester.testSize(mid, availableSpace);
			if (midValCmp < 0) {
				lastBest = lo;
				lo = mid + 1;
			} else if (midValCmp > 0) {
				hi = mid - 1;
				lastBest = hi;
			} else {
				return mid;
			}
		}
		// On the last iteration the new values of lo and high were not
		// tested. Consequently it is possible that the last best value
		// is incorrect. For this reason we return the most recent
		// value that is known to be within the bounds.
		return lastBest;
	}

	interface SizeTester {
		/**
		 *
		 * @param suggestedSize
		 *            Size of text to be tested
		 * @param availableSpace
		 *            available space in which text must fit
		 * @return an integer < 0 if after applying {@code suggestedSize} to
		 *         text, it takes less space than {@code availableSpace}; > 0
		 *         otherwise
		 */
		int testSize(final int suggestedSize, final RectF availableSpace);
	}

	/**
	 * Re size the font so the specified text fits in the text box assuming the
	 * text box is the specified width.
	 */
	private final SizeTester sizeTester = new SizeTester() {

		// Returns only -1 or 1, never 0. The binary search therefore always runs until lo passes
		// hi.
		@Override
		@TargetApi(16)
		public int testSize(final int suggestedSize, final RectF availableSpace) {
			textPaint.setTextSize(suggestedSize);
			final String text = getText().toString();
			final boolean singleline = getMaxLines() == 1;
			// A single line is measured by its advance width and font spacing, with no wrapping.
			if (singleline) {
				measuredBounds.bottom = textPaint.getFontSpacing();
				measuredBounds.right = textPaint.measureText(text);
			} else {
				final StaticLayout layout = new StaticLayout(text, textPaint,
						layoutWidth, Layout.Alignment.ALIGN_NORMAL,
						lineSpacingMultiplier, lineSpacingExtra, true);
				// return early if we have more lines

				if (getMaxLines() != NO_LINE_LIMIT
						&& layout.getLineCount() > getMaxLines()) {
					return 1;
				}
				measuredBounds.bottom = layout.getHeight();
				int potentialWidth = -1;

				// The widest wrapped line sets the width that is checked.
				for (int i = 0; i < layout.getLineCount(); i++) {
					if (potentialWidth < layout.getLineWidth(i)) {
						potentialWidth = (int) layout.getLineWidth(i);
					}
				}
				measuredBounds.right = potentialWidth;
			}
			// availableSpace has left and top at 0, so the measured box is anchored at the origin
			// before the containment test.
			measuredBounds.offsetTo(0, 0);
			return availableSpace.contains(measuredBounds) ? -1 : 1;
		}
	};

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		resizeToFit();
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		// The cache is cleared on every call. Resizing happens only when a dimension actually
		// changed.
		sizeCache.clear();
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			resizeToFit();
		}
	}

	public void setFontSizeMultiplier(final float multiplier) {
		fontSizeMultiplier = multiplier;
	}

	boolean allCaps = false;

	@Override
	public CharSequence getText() {
		final CharSequence text = super.getText();
		// Measurement uses this upper-cased text, so sizing matches the caps transformation shown
		// on screen. toUpperCase follows the default locale.
		return allCaps ? text.toString().toUpperCase() : text;
	}

	@Override
	public void setAllCaps(final boolean allCaps) {
		this.allCaps = allCaps;
		super.setAllCaps(allCaps);
	}

	private void readStyledAttributes(final AttributeSet attrs,
			final int defStyleAttr) {
		// This reads textAllCaps from XML or style so that allCaps matches the declared attribute.
		final int[] styledAttrs = { android.R.attr.textAllCaps };
		final TypedArray styledAttributes = getContext()
				.obtainStyledAttributes(attrs, styledAttrs, defStyleAttr, 0);
		if (styledAttributes.hasValue(0)) {
			allCaps = styledAttributes.getBoolean(0, false);
		}
		styledAttributes.recycle();
	}
}
