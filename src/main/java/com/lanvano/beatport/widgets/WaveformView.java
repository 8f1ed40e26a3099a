/*
 * Draws a scrubber bar made of a background track, a faint buffered span, a solid played span and
 * a thin marker, and lays a fully transparent SeekBar over it to take touches. Progress reaches
 * the drawing in two ways: callers use setProgress, which is ignored while the user drags, and
 * during a drag it comes from the SeekBar's own callbacks. Drag events are passed on to an
 * optional outside listener. Releasing the drag starts a seek request to the playback service with
 * the SeekBar's progress. The bar's geometry comes from dimensions injected by ButterKnife.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.playback.PlaybackServiceIntentBuilder;
import com.lanvano.beatport.utils.ViewUtils;

public class WaveformView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = WaveformView.class.getSimpleName();

    private SeekBar seekBar;
    private Paint frontPaint;
    private Paint highlightPaint;
    private Paint backPaint;
    private RectF trackRect;
    private Rect bufferRect;
    private RectF progressRect;
    /**
     * progress and max use the same units as the SeekBar's range; their ratio sets how much of the
     * width is drawn as played.
     */
    private int progress = 0;
    private int max = 100;
    /**
     * True from touch start until touch stop; while it is set, only SeekBar callbacks can change
     * progress.
     */
    private boolean tracking;
    /**
     * Fraction of the width, from 0 to 1, drawn as buffered.
     */
    private float bufferPercent = 0.0f;
    private boolean enhance = false;
    private SeekBar.OnSeekBarChangeListener changeListener;
    private boolean progressVisible = true;

    public static final int TOUCH_SCALE = 1;
    public static final int FRONT_COLOR_ALPHA = 255;
    public static final int FRONT_HIGHLIGHT_ALPHA = 255;

    @BindDimen(R.dimen.scrubber_bar_height)
    protected int mScrubberBarHeight;

    @BindDimen(R.dimen.scrubber_nub_flange_height)
    protected int mScrubberNubFlangeHeight;

    @BindDimen(R.dimen.default_page_margin)
    protected int mDefaultMargin;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Must run first, because the injected dimensions used below stay zero until bound.
        ButterKnife.bind(this);

        frontPaint = new Paint();
        frontPaint.setColor(getResources().getColor(R.color.beatport_primary_green));
        frontPaint.setAlpha(FRONT_COLOR_ALPHA);
        frontPaint.setFilterBitmap(false);
        frontPaint.setAntiAlias(false);

        highlightPaint = new Paint();
        highlightPaint.setColor(getResources().getColor(R.color.beatport_primary_green));
        highlightPaint.setAlpha(FRONT_HIGHLIGHT_ALPHA);
        highlightPaint.setFilterBitmap(false);
        highlightPaint.setAntiAlias(false);

        backPaint = new Paint();
        backPaint.setColor(getResources().getColor(R.color.slider_background_color));
        backPaint.setFilterBitmap(false);
        backPaint.setAntiAlias(false);

        seekBar = new SeekBar(context);
        // Alpha 0 leaves the SeekBar invisible but still touchable, so only the bars from onDraw
        // show.
        seekBar.setAlpha(0);
        FrameLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Negative margins stretch the SeekBar past both edges by the page margin, widening the
        // touch area beyond the drawn bar.
        lp.setMargins(-mDefaultMargin, 0, -mDefaultMargin, 0);
        seekBar.setLayoutParams(lp);
        this.addView(seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        // The measured width is still zero here, and onDraw resets each right edge. The bar starts
        // one flange height down, leaving room for the marker to reach above it.
        trackRect = new RectF(0, mScrubberNubFlangeHeight, getMeasuredWidth(), mScrubberNubFlangeHeight + mScrubberBarHeight);
        bufferRect = new Rect(0, mScrubberNubFlangeHeight, getMeasuredWidth(), mScrubberNubFlangeHeight + mScrubberBarHeight);
        progressRect = new RectF(0, mScrubberNubFlangeHeight, getMeasuredWidth(), mScrubberNubFlangeHeight + mScrubberBarHeight);

        // FrameLayout skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A pivot at the bottom edge keeps the bar anchored there during scale animations.
        setPivotY(getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division: progress 30 of max 120 gives 0.25, so on a 400px view the played span
        // ends at x = 100.
        float percent = progress / (float) max;

        trackRect.right = getMeasuredWidth();
        // Truncated to whole pixels, so 400 * 0.333 gives 133.
        bufferRect.right = (int) (getMeasuredWidth() * bufferPercent);
        progressRect.right = getMeasuredWidth() * percent;

        canvas.drawRect(trackRect, backPaint);

        if(progressVisible) {
            // The buffer reuses frontPaint at low alpha. Alpha is set back to full before the
            // played span is drawn, so this order matters.
            frontPaint.setAlpha(64);
            canvas.drawRect(bufferRect, frontPaint);

            frontPaint.setAlpha(FRONT_COLOR_ALPHA);
            canvas.drawRect(progressRect, frontPaint);

            // Draw the progress marker
            canvas.drawRect(
                    progressRect.right - 1,
                    progressRect.top - mScrubberNubFlangeHeight,
                    progressRect.right + 1,
                    progressRect.bottom + mScrubberNubFlangeHeight, frontPaint);
        }
    }

    public void setFrontColor(int color) {
        frontPaint.setColor(color);
        highlightPaint.setColor(color);
        invalidate();
    }

    public void setBackColor(int color) {
        backPaint.setColor(color);
        // setColor also replaces the alpha, so the fixed alpha has to be set after it.
        backPaint.setAlpha(30);
        invalidate();
    }

    public void setMax(int max) {
        if (this.max != max) {
            this.max = max;
            seekBar.setMax(this.max);
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Outside updates pass false, so they are dropped while the user is dragging.
        setProgressInternal(progress, false);
    }

    /**
     * A true flag lets drag callbacks through while tracking; an unchanged value skips the redraw.
     */
    private void setProgressInternal(int progress, boolean flag) {
        if (!flag && tracking) return;
        if (this.progress == progress) return;

        this.progress = progress;

        invalidate();
    }

    public void setBufferPercent(float percent) {
        this.bufferPercent = percent;
        invalidate();
    }

    public void setEnhance(boolean enhance) {
        if (this.enhance == enhance) return;

        this.enhance = enhance;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    private void updatePivot(SeekBar seekBar, float progress) {
        // Puts each pivot at the played fraction of that view's width: progress 25 of max 100 on a
        // 400px view gives pivot x 100.
        seekBar.setPivotX(seekBar.getWidth() * (progress / (float) seekBar.getMax()));
        this.setPivotX(this.getWidth() * (progress / (float) seekBar.getMax()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (changeListener != null) {
            changeListener.onProgressChanged(seekBar, progress, fromUser);
        }

        // Progress is copied into the drawing only during a drag; outside a drag, SeekBar changes
        // reach only the listener.
        if (tracking) {
            setProgressInternal(progress, true);
            updatePivot(seekBar, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(seekBar);
        }

        // The guard stops the set-up from running twice if a second start arrives before a stop.
        if (!tracking) {
            tracking = true;
            this.setPivotY(this.getHeight());
            seekBar.setPivotY(seekBar.getHeight());
            setEnhance(true);
            updatePivot(seekBar, seekBar.getProgress());
            animate().scaleX(1).scaleY(1).setDuration(300).start();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(seekBar);
        }

        tracking = false;
        Log.d(TAG, "onStopTrackingTouch");
        setEnhance(false);
        // Returns to full scale and zero horizontal offset over 300 ms.
        animate().scaleX(1).scaleY(1).translationX(0).setDuration(300).start();

        int newProgress = seekBar.getProgress();
        // The seek target is the SeekBar's progress, in the same units as max.
        getContext().startService(PlaybackServiceIntentBuilder.createSeekIntent(getContext(), newProgress));
    }

    public void setProgressVisible(boolean visible) {
        progressVisible = visible;
        // Besides hiding the drawn buffer and progress, this also passes the flag to
        // ViewUtils.enableViewGroup.
        ViewUtils.enableViewGroup(this, visible);
        invalidate();
    }
}
