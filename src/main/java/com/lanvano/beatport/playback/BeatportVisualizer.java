/*
 * Draws bar graphs from FFT captures of an Android audio Visualizer. startVisualizer takes the
 * visualizer, resets any running redraw loop, registers a listener that feeds FFT captures into
 * updateVisualizerFFT, and enables it. The kept FFT slice is stored in fftData and handed to a
 * BarRenderer. A handler-driven loop invalidates the view about every 32 ms so onDraw repaints
 * with the latest slice; stopVisualizer ends that loop and disables the visualizer.
 */
package com.lanvano.beatport.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.utils.BarRenderer;

import java.util.Arrays;

/**
 * Renders visualizer bars from the FFT data delivered by a {@link Visualizer}.
 */
public class BeatportVisualizer extends View {

    private BarRenderer barRenderer;
    private final static String TAG = BeatportVisualizer.class.getSimpleName();

    private Rect bounds;
    private Paint highlightPaint;
    private Paint overlayPaint;
    private byte[] waveData;
    private byte[] fftData;
    private Visualizer visualizer;

    /**
     * Redraw loop: it invalidates the view and reposts itself every 32 ms, roughly 31 frames a
     * second, until stopVisualizer removes all callbacks from the handler.
     */
    private final Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG, "INVALIDATE");
            BeatportVisualizer.this.invalidate();
            handler.postDelayed(this, 32);
        }
    };

    private Handler handler;

    public BeatportVisualizer(Context context) {
        super(context);

        bounds = new Rect();

        highlightPaint = new Paint();
        overlayPaint = new Paint();

        initPaints();
    }

    public BeatportVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);

        bounds = new Rect();

        highlightPaint = new Paint();
        overlayPaint = new Paint();

        initPaints();
    }

    public BeatportVisualizer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        bounds = new Rect();

        highlightPaint = new Paint();
        overlayPaint = new Paint();

        initPaints();
    }

    private void startCapture() {
        // The capture size can only be changed while the visualizer is disabled
        if (!visualizer.getEnabled()) {
            // Index 0 of the range is the smallest allowed capture size, which keeps each FFT
            // capture short.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
        }
        Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                updateVisualizerFFT(bytes);
            }
        };
        Log.i(TAG, "max capture rate: " + Visualizer.getMaxCaptureRate() + " mHz");
        // The rate is in millihertz and set to half the platform maximum, so a maximum of 20000
        // gives 10000, ten captures a second. The last two flags request FFT data only, which is
        // why onWaveFormDataCapture is left empty.
        visualizer.setDataCaptureListener(captureListener, (int)(Visualizer.getMaxCaptureRate()/2f), false, true);

        // Only one redraw loop is started. The no-argument Handler binds to the calling thread's
        // looper, so this must run on a thread with a looper, such as the UI thread.
        if(handler == null) {
            handler = new Handler();

            handler.post(invalidateRunnable);
        }
    }

    public void updateVisualizerFFT(byte[] bytes) {
        Log.v(TAG, "DATA");

        // Keeps the bytes from one eighth up to one half of the capture; for a 128-byte capture
        // that is indices 16 to 63, or 48 bytes.
        fftData = Arrays.copyOfRange(bytes, bytes.length/8, bytes.length/2);

        barRenderer.updateDbValues(fftData);
    }

    public void updateVisualizer(byte[] data) {
        waveData = data;


    }

    private void initPaints() {
        waveData = null;
        fftData = null;

        highlightPaint.setColor(Color.argb(240, 255, 255, 255));
        overlayPaint.setColor(Color.argb(150, 255, 255, 255));
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));



        Paint paint = new Paint();

        paint.setStrokeWidth(50f);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffff"));

        barRenderer = new BarRenderer(16, paint, true, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The bounds span the whole measured view, so the bars are laid out across its full width
        // and height.
        bounds = new Rect();
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn while the view is disabled or before the first capture arrives.
        if(isEnabled()) {


            if (fftData != null) {
                barRenderer.render(canvas, fftData, bounds);
            }
        }
    }

    public void stopVisualizer() {
        if(handler != null) {
            // Passing null removes every pending post, which ends the redraw loop; clearing the
            // handler lets startCapture start a fresh one.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(visualizer != null) {
            visualizer.setEnabled(false);
        }
    }

    public void startVisualizer(Visualizer visualizer) {
        // The new visualizer is stored before stopVisualizer runs, so that call disables it, which
        // lets startCapture change the capture size. It also clears the handler so that a new
        // redraw loop starts.
        this.visualizer = visualizer;
        stopVisualizer();
        startCapture();
        if (!this.visualizer.getEnabled()) {
            this.visualizer.setEnabled(true);
        }

    }
}
