package com.lanvano.beatport.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanvano.beatport.logging.Log;

/**
 * Renders captured audio bytes as a connected series of line segments, switching to the loud paint
 * when the signal level rises, with optional color cycling of the quiet paint.
 */
public class LineRenderer {

    /**
     * Holds four floats per segment (x0, y0, x1, y1); render() grows it to capture.length * 4.
     */
    protected float[] mPoints;
    private Paint quietPaint;
    private Paint loudPaint;
    private float smoothedLevel = 0.0f;
    private float phase = 0.0f;
    private boolean colorCycling;

    public LineRenderer(Paint quietPaint, Paint loudPaint, boolean colorCycling) {
        this.quietPaint = quietPaint;
        this.quietPaint.setStyle(Paint.Style.STROKE);
        this.quietPaint.setStrokeWidth(8);
        this.loudPaint = loudPaint;
        this.loudPaint.setStyle(Paint.Style.STROKE);
        this.loudPaint.setStrokeWidth(8);

        this.colorCycling = colorCycling;
    }

    public LineRenderer(Paint quietPaint, Paint loudPaint) {
        this(quietPaint, loudPaint, false);
    }

    public void onRender(Canvas canvas, byte[] capture, Rect window) {
        if (colorCycling) {
            cycleColor();
        }

        String logBuffer="";
        for (int i = 0; i < capture.length-1; i++) {
            logBuffer = logBuffer + capture[i] + " ";
            // Segment i goes from sample i to sample i+1, spread across the width. Capture needs
            // at least 2 bytes, or this divides by zero.
            mPoints[i*4] = window.width() * i / (capture.length - 1);
            // Adding 128 and casting back to byte shifts the unsigned 8-bit sample to a signed
            // value; the line swings up to a third of the height around the middle.
            mPoints[i*4+1] = window.height()/2 + ((byte)(capture[i]+128) * (window.height()/3)) / 128;
            mPoints[i*4+2] = window.width() * (i+1) / (capture.length - 1);
            mPoints[i*4+3] = window.height()/2 + ((byte)(capture[i+1]+128) * (window.height()/3)) / 128;
        }

        Log.d("TEST", "[" + logBuffer + "]");

        // TODO better signal averaging rather than just reusing these magic numbers
        float signal = 0;
        for (int i = 0; i < capture.length-1; i++) {
            signal += (float) Math.abs((byte)(capture[i]+128));
        }
        // Normalizes to about 0..1. Example: 256 samples averaging 64 give 64*256/(256*128) = 0.5.
        signal = signal / (capture.length * 128);
        // Jumps up at once on a louder frame but decays by 1% per quiet frame.
        if (signal > smoothedLevel) {
            smoothedLevel = signal;
            canvas.drawLines(mPoints, loudPaint);
        } else {
            smoothedLevel = (float) (smoothedLevel * 0.99);
            canvas.drawLines(mPoints, quietPaint);
        }

    }

    /**
     * Final so the point buffer is always sized before onRender runs.
     */
    public final void render(Canvas canvas, byte[] capture, Rect window) {

        // (re)allocate point array to fit the sample data
        if ( mPoints == null || mPoints.length < capture.length * 4) {
            mPoints = new float[capture.length * 4];
        }

        onRender(canvas, capture, window);

    }


    private void cycleColor() {
        // make a color value from three phases shifted rgb triplets
        int r = (int) Math.floor(128 * (Math.sin(phase + 3.0f)+1));
        int g = (int) Math.floor(128 * (Math.sin(phase + 1.0f)+1));
        int b = (int) Math.floor(128 * (Math.sin(phase + 7.0f)+1));
        quietPaint.setColor(Color.argb(128, r, g, b));
        phase += 0.03;
    }

}
