/*
 * Turns FFT bytes into one dB value per bar and draws the bars as vertical lines mirrored about
 * the middle of the bounds. updateDbValues must run first to set the bar count. render sizes the
 * point buffer and onRender moves each bar toward its dB target a few pixels per frame. The buffer
 * persists between frames and holds that smoothing state.
 */
package com.lanvano.beatport.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/*
 *	@class:
 *		BarRenderer
 *
 *	@description:
 *		this class is responsible for converting fft data to proper forms for audio visualizers
 */

public class BarRenderer {
    private static final String LOG_TAG = BarRenderer.class.getSimpleName();
    /*-------------------
        private fields
      -------------------*/
    private int barCount = 0;
    private int stride;
    private Paint paint;
    private int[] dbValues;
    private boolean mirrored;
    private boolean useMaxPeak = false;

    protected float[] mFFTPoints;

    /*-------------------
        public methods
      -------------------*/

    public BarRenderer(int stride, Paint paint, boolean mirrored, boolean useMaxPeak) {
        super();

        this.stride = stride;
        this.paint = paint;
        this.paint.setAntiAlias(true);
        this.mirrored = mirrored;
        this.useMaxPeak = useMaxPeak;
    }

    // Draws the bars for the current db values.
    public void onRender(Canvas canvas, Rect bounds) {
        final int totalBarWidth = bounds.width() / 16;
        // Example: width 320 with 8 bars gives 320/16 = 20 gap and 40-20 = 20 bar width. If
        // barCount is still 0 because no data has come in, nothing is drawn.
        if (barCount == 0)
            return;
        final int eachBarWidth = (bounds.width() / barCount) - totalBarWidth;
        // Lines are stroked centered on their x, so shifting by half a bar keeps the first bar's
        // left edge at bounds.left.
        int startX = bounds.left + eachBarWidth / 2;
        paint.setStrokeWidth(eachBarWidth);

        if (dbValues == null || dbValues.length < barCount)
            return;

        for (int i = 0; i < barCount; i++) {
            mFFTPoints[i * 4] = startX + ((eachBarWidth + totalBarWidth) * i);
            mFFTPoints[i * 4 + 2] = startX + ((eachBarWidth + totalBarWidth) * i);

            int yOffset = i * 4 + 1;
            int centerY = bounds.height() / 2;
            int heightOffset = i * 4 + 3;
            int attack = 4;
            int fall = 8;

            float ratio = (float) dbValues[i];
            // dB is doubled and clamped to 0..centerY, so negative values give the shortest target
            // and large values the tallest.
            ratio = Math.max(0f, Math.min(centerY, ratio * 2));

            float newHeight = centerY - ratio;

            // The top y steps +4 (shorter bar) unless the target is at least 8 below it, where it
            // steps -8 (taller bar). Example: centerY 100 and dB 30 give target 40; from 0 the top
            // goes 4, 8 … 48, then holds.
            if (newHeight + attack >= mFFTPoints[heightOffset]) {
                mFFTPoints[heightOffset] = Math.max(0f, Math.min(mFFTPoints[heightOffset] + attack, centerY - 1));
                mFFTPoints[yOffset] = bounds.height() - mFFTPoints[heightOffset];
            } else if (newHeight < mFFTPoints[heightOffset] - fall) {
                mFFTPoints[heightOffset] = Math.min(centerY - 1, mFFTPoints[heightOffset] - fall);
                mFFTPoints[yOffset] = bounds.height() - mFFTPoints[heightOffset];
            }
        }

        canvas.drawLines(mFFTPoints, paint);
    }


    /**
     * Update the raw audio byte data into db data
     *
     * @param bytes
     */
    public void updateDbValues(byte[] bytes) {
        // Leftover bytes past the last full stride are ignored, so 1030 bytes at stride 64 give 16
        // bars; stride 0 throws ArithmeticException.
        this.barCount = (bytes.length) / stride;
        this.dbValues = new int[this.barCount];

        for (int i = 0; i < this.barCount; i++) {
            final int startindex = (stride * i);
            final int endindex = stride + (stride * i);

            float squareSum = 0;
            int addCount = 0;

            // go through and sum the square values for each value
            for (int barIndex = (stride * i); barIndex < stride + (stride * i); barIndex += 4) {
                float rfk = bytes[barIndex];
                float ifk = bytes[barIndex + 1];
                if (useMaxPeak) {
                    squareSum = Math.max(squareSum, rfk * rfk + ifk * ifk);
                }
                else {
                    squareSum += rfk * rfk + ifk * ifk;
                    addCount++;
                }
            }

            if(!useMaxPeak && addCount > 0) {
                squareSum = squareSum / addCount;
            }

            // update the db values
            this.dbValues[i] = (int)(10 * Math.log10(squareSum));
        }
    }

    public final void render(Canvas canvas, byte[] bytes, Rect rect) {

        // bytes only sizes the buffer here; the buffer is reallocated only when too small, so the
        // smoothed endpoints survive between frames.
        if (mFFTPoints == null || mFFTPoints.length < bytes.length * 4) {
            mFFTPoints = new float[bytes.length * 4];
        }

        onRender(canvas, rect);
    }
}
