/*
 * Shows the source image in an ImageView placed by one Matrix under a fixed frame, and writes the
 * framed part to the output Uri. onCreate reads the extras and decodes the bitmap with loadBitmap,
 * then waits for the container's first real layout so setupFrame can size the frame and set the
 * starting matrix. Drags and pinches change that matrix only once frameRect is set, and each
 * change passes through keepFrameCovered. saveCrop maps the frame back through the inverse matrix
 * to bitmap pixels. The bitmap, matrix and frameRect are the state every step reads.
 */
package com.lanvano.beatport.pinchtozoomcrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.logging.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crop screen started by {@link Crop}: the image is moved with one finger and zoomed with two
 * under a fixed frame of the requested aspect; done writes the framed part as a JPEG to the output
 * Uri and returns RESULT_OK with that Uri as MediaStore.EXTRA_OUTPUT.
 */
public class CropImageActivity extends AppCompatActivity {

    private static final String TAG = CropImageActivity.class.getSimpleName();

    /**
     * Longest side of the bitmap decoded from the source; larger images are subsampled.
     */
    private static final int MAX_DECODE_SIZE = 2048;
    /**
     * Longest side of the written image.
     */
    private static final int MAX_OUTPUT_SIZE = 1024;
    /**
     * How far the image can be zoomed in past the scale at which it just covers the frame.
     */
    private static final float MAX_ZOOM = 5f;

    private ImageView mImageView;
    private View mFrameView;

    private Bitmap bitmap;
    /**
     * Maps bitmap pixels to view coordinates; the view draws with it because of the MATRIX scale
     * type, and saveCrop inverts it to find the pixels under the frame.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Stays empty until setupFrame runs; onImageTouch and saveCrop do nothing while it is empty.
     */
    private final RectF frameRect = new RectF();
    private int aspectX;
    private int aspectY;
    /**
     * May be null when the caller set no output; saveCrop then does nothing.
     */
    private Uri outputUri;

    private ScaleGestureDetector scaleDetector;
    /**
     * Last position of the dragging finger; each move shifts the image by the difference from it.
     */
    private float lastTouchX;
    private float lastTouchY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        Intent intent = getIntent();
        // Missing, zero or negative aspect values become 1, e.g. extras 0 and 3 give a 1:3 frame;
        // this keeps the divisions in setupFrame away from zero.
        aspectX = Math.max(1, intent.getIntExtra(Crop.EXTRA_ASPECT_X, 1));
        aspectY = Math.max(1, intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 1));
        outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        int color = intent.getIntExtra(Crop.EXTRA_COLOR, Color.WHITE);

        mImageView = (ImageView) findViewById(R.id.crop_image);
        mFrameView = findViewById(R.id.crop_frame);

        GradientDrawable frameDrawable = new GradientDrawable();
        frameDrawable.setColor(Color.TRANSPARENT);
        // Two density-independent pixels, e.g. a 6 px stroke on a density-3 screen.
        frameDrawable.setStroke((int) (2 * getResources().getDisplayMetrics().density), color);
        mFrameView.setBackground(frameDrawable);

        Button doneButton = (Button) findViewById(R.id.crop_done);
        doneButton.setTextColor(color);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // A source that cannot be read ends the screen with RESULT_CANCELED before the layout and
        // touch listeners are added.
        bitmap = loadBitmap(intent.getData());
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // MATRIX makes the view draw the bitmap through the matrix set with setImageMatrix instead
        // of fitting it itself.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setImageBitmap(bitmap);

        // The frame is sized once the container has its size.
        final View container = findViewById(R.id.crop_container);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // An early layout pass can report a zero size; the listener waits for a real one
                // and removes itself so the frame is set up once.
                if (container.getWidth() > 0 && container.getHeight() > 0) {
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setupFrame(container.getWidth(), container.getHeight());
                }
            }
        });

        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        // onImageTouch feeds every event to the scale detector before handling one-finger drags.
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onImageTouch(event);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached from the bitmap before it is recycled, so it never draws a recycled
        // bitmap; bitmap is null here when loading failed.
        if (bitmap != null) {
            mImageView.setImageDrawable(null);
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Centers the largest frame of the requested aspect that fits with a margin, and places the
     * image so it just covers the frame.
     */
    private void setupFrame(int width, int height) {
        // Worked example: a 1080x1920 container at density 3 gives a 48 px margin and 984x1824
        // available; for 3:2 the height is 984*2/3 = 656, which fits, so the frame is 984x656. For
        // 1:2 in 1080x1000 the height 1968 exceeds 904, so the frame becomes 452x904.
        float margin = 16 * getResources().getDisplayMetrics().density;
        float availableWidth = width - 2 * margin;
        float availableHeight = height - 2 * margin;
        float frameWidth = availableWidth;
        float frameHeight = availableWidth * aspectY / aspectX;
        if (frameHeight > availableHeight) {
            frameHeight = availableHeight;
            frameWidth = availableHeight * aspectX / aspectY;
        }
        // Centered in the same way as the frame view placed with Gravity.CENTER, so frameRect
        // matches what is drawn.
        frameRect.set((width - frameWidth) / 2, (height - frameHeight) / 2,
                (width + frameWidth) / 2, (height + frameHeight) / 2);
        mFrameView.setLayoutParams(new FrameLayout.LayoutParams((int) frameWidth, (int) frameHeight, Gravity.CENTER));

        // Example: a 2000x1000 bitmap under a 984x656 frame gets scale max(0.492, 0.656) = 0.656,
        // is drawn 1312x656 and is centered on the frame, overflowing only sideways.
        float scale = getMinScale();
        matrix.setScale(scale, scale);
        matrix.postTranslate(frameRect.centerX() - bitmap.getWidth() * scale / 2,
                frameRect.centerY() - bitmap.getHeight() * scale / 2);
        mImageView.setImageMatrix(matrix);
    }

    /**
     * The scale at which the image just covers the frame.
     */
    private float getMinScale() {
        // The larger of the two ratios, so the image is at least as wide and as tall as the frame.
        return Math.max(frameRect.width() / bitmap.getWidth(), frameRect.height() / bitmap.getHeight());
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reading only the x scale is enough because the matrix is built only from equal x and y
        // scales and translations.
        return values[Matrix.MSCALE_X];
    }

    private boolean onImageTouch(MotionEvent event) {
        // Before setupFrame runs nothing is handled and the event is not consumed.
        if (frameRect.isEmpty()) {
            return false;
        }
        // The detector sees each event first so isInProgress below is up to date.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen carries the drag on from where it is.
                int remainingIndex = event.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = event.getX(remainingIndex);
                lastTouchY = event.getY(remainingIndex);
                break;
            case MotionEvent.ACTION_MOVE:
                // A pan needs exactly one pointer and no running pinch.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastTouchX, event.getY() - lastTouchY);
                    keepFrameCovered();
                    mImageView.setImageMatrix(matrix);
                }
                // Updated even when nothing pans, so a drag that follows a pinch starts from where
                // the finger is.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            default:
                break;
        }
        // Consuming the event keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Moves the image back so no part of the frame is left uncovered.
     */
    private void keepFrameCovered() {
        // The image is never smaller than the frame on either axis, so at most one edge per axis
        // can fall inside it. Example: image left at 60 and frame left at 48 give dx = -12, moving
        // the image left until the edges meet.
        RectF imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(imageRect);
        float dx = 0;
        float dy = 0;
        if (imageRect.left > frameRect.left) {
            dx = frameRect.left - imageRect.left;
        } else if (imageRect.right < frameRect.right) {
            dx = frameRect.right - imageRect.right;
        }
        if (imageRect.top > frameRect.top) {
            dy = frameRect.top - imageRect.top;
        } else if (imageRect.bottom < frameRect.bottom) {
            dy = frameRect.bottom - imageRect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float currentScale = getScale();
            float minScale = getMinScale();
            // Clamped between the cover scale and MAX_ZOOM times it. Example: min 0.656, current
            // 3.0, gesture factor 1.2 gives 3.6, clamped to 3.28, so the applied factor is about
            // 1.093; at the minimum a shrinking gesture gives factor 1.
            float newScale = Math.max(minScale, Math.min(currentScale * detector.getScaleFactor(), minScale * MAX_ZOOM));
            float factor = newScale / currentScale;
            // Scaling around the fingers' focus point can leave part of the frame uncovered, which
            // keepFrameCovered then moves back.
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            keepFrameCovered();
            mImageView.setImageMatrix(matrix);
            return true;
        }
    }

    /**
     * Writes the part of the image under the frame, at most MAX_OUTPUT_SIZE on its longest side.
     */
    private void saveCrop() {
        // On these cases nothing is written and the screen stays open.
        if (bitmap == null || frameRect.isEmpty() || outputUri == null) {
            return;
        }
        // The inverse turns view coordinates into bitmap pixels. Example: scale 2 and translation
        // (-100, -50) map a frame left edge at 48 to pixel (48 + 100) / 2 = 74.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF sourceRect = new RectF(frameRect);
        inverse.mapRect(sourceRect);
        // Rounding can put an edge just outside the bitmap, so the rectangle is clamped to its
        // bounds.
        Rect cropRect = new Rect(Math.max(0, Math.round(sourceRect.left)),
                Math.max(0, Math.round(sourceRect.top)),
                Math.min(bitmap.getWidth(), Math.round(sourceRect.right)),
                Math.min(bitmap.getHeight(), Math.round(sourceRect.bottom)));
        if (cropRect.width() <= 0 || cropRect.height() <= 0) {
            return;
        }

        // Example of the downscale below: a 1500x1000 crop gets scale 1024/1500 and is written as
        // 1024x683.
        Bitmap cropped = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
        int longestSide = Math.max(cropped.getWidth(), cropped.getHeight());
        if (longestSide > MAX_OUTPUT_SIZE) {
            float scale = (float) MAX_OUTPUT_SIZE / longestSide;
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(cropped.getWidth() * scale),
                    Math.round(cropped.getHeight() * scale), true);
        }

        OutputStream outputStream = null;
        try {
            outputStream = getContentResolver().openOutputStream(outputUri);
            // The OK result is set only after compress, so a failed open leaves it cancelled.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, outputUri));
        } catch (IOException e) {
            Log.e(TAG, "Could not write the cropped image: " + e.getMessage());
            setResult(RESULT_CANCELED);
        } finally {
            closeQuietly(outputStream);
        }
        // The screen closes after both a written image and a write failure.
        finish();
    }

    /**
     * Decodes the source, subsampled to at most MAX_DECODE_SIZE, and turned upright when a camera
     * file says in its EXIF data that it is rotated. Returns null when it cannot be read.
     */
    private Bitmap loadBitmap(Uri source) {
        if (source == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size. Example: 5000x3000 needs sample sizes 1, 2, then
            // 4, where 1250x750 fits under 2048, so about a quarter of each side is decoded.
            options.inJustDecodeBounds = true;
            inputStream = getContentResolver().openInputStream(source);
            BitmapFactory.decodeStream(inputStream, null, options);
            // The first stream is used up by the bounds pass, so the real decode opens a new one.
            closeQuietly(inputStream);

            int sampleSize = 1;
            while (options.outWidth / sampleSize > MAX_DECODE_SIZE || options.outHeight / sampleSize > MAX_DECODE_SIZE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            inputStream = getContentResolver().openInputStream(source);
            Bitmap decoded = BitmapFactory.decodeStream(inputStream, null, options);

            // Only file Uris, such as the camera's lastFileUri, can yield a rotation; a 90 or 270
            // turn swaps the bitmap's width and height.
            int rotation = getFileRotation(source);
            if (decoded != null && rotation != 0) {
                Matrix rotationMatrix = new Matrix();
                rotationMatrix.postRotate(rotation);
                decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotationMatrix, true);
            }
            return decoded;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Could not read the image to crop: " + e.getMessage());
            // Any failure to open or read yields null, which makes onCreate cancel.
            return null;
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Only the three plain rotations are turned into degrees; every other orientation value, and
     * any read error, counts as 0.
     */
    private int getFileRotation(Uri source) {
        if (!"file".equals(source.getScheme())) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(source.getPath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Accepts null, so it can be called on a stream that was never opened.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with a stream that will not close
            }
        }
    }
}
