/*
 * Square image view that can draw its bitmap with the bottom-left corner cut off diagonally and
 * outlined in a grey border. Whenever a bitmap arrives, through setImageBitmap or a
 * BitmapDrawable, it is wrapped in a clamped BitmapShader on fillPaint. When clipping is on and a
 * shader exists, draw fills a path with that shader instead of running the normal ImageView
 * drawing.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.lanvano.beatport.R;
import com.lanvano.beatport.playlist.SquareImageView;

public class ClippedSquareImageView extends SquareImageView {
    private Paint fillPaint;
    private Paint borderPaint;
    /**
     * Leg length in pixels of the cut-off triangle, read from a dimension resource in init.
     */
    private int triangleSize;
    private boolean clippedCorner = false;

    public ClippedSquareImageView(Context context) {
        super(context);
        init();
    }

    public ClippedSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClippedSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // The ImageView constructor may already have made the paint for an android:src image.
        if (fillPaint == null) {
            fillPaint = new Paint();
        }
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        int color = ContextCompat.getColor(getContext(), R.color.pulse_item_border_grey);
        borderPaint.setColor(color);

        triangleSize = getResources().getDimensionPixelSize(R.dimen.ranking_triangle_size);
    }

    public void setClippedCorner(boolean clippedCorner) {
        this.clippedCorner = clippedCorner;
    }


    @Override
    public void setImageBitmap(Bitmap bitmap) {
        fillPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // This override can run from the ImageView constructor before init, so the paint may
            // not exist yet.
            if (fillPaint == null) {
                fillPaint = new Paint();
            }
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            fillPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void draw(Canvas canvas) {
        // Until a bitmap has been set there is no shader, so the normal drawing is used even when
        // clipping is requested.
        if (clippedCorner && fillPaint.getShader() != null) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            float height = canvas.getHeight();
            float width = canvas.getWidth();
            path.moveTo(0, 0);
            // With a 100 x 100 canvas and triangleSize 20, the outline runs (0,0), (0,80),
            // (20,100), (100,100), (100,0), which removes a 20-pixel right triangle at the
            // bottom-left.
            path.lineTo(0, height - triangleSize);
            path.lineTo(triangleSize, height);
            path.lineTo(width, height);
            path.lineTo(width, 0);
            path.close();
            canvas.drawPath(path, fillPaint);

            // drawLines takes a start and an end point for each segment, so every shared vertex
            // appears twice: five segments and twenty floats, tracing the same outline as the
            // path.
            canvas.drawLines(new float[]{0, 0,
                                    0, height - triangleSize,
                                    0, height - triangleSize,
                                    triangleSize, height,
                                    triangleSize, height,
                                    width, height,
                                    width, height,
                                    width, 0,
                                    width, 0,
                                    0, 0}, borderPaint);
        } else {
            super.draw(canvas);
        }
    }
}
