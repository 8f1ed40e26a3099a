package com.lanvano.beatport.pinchtozoomcrop;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.ColorInt;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Builder for the crop screen, plus the gallery and camera requests that feed it. Results come
 * back to the activity's onActivityResult: 9162 for a picked image (its Uri is the result data),
 * 9163 for a camera photo (written to the file at lastFileUri) and 6709 for the cropped image
 * (written to the output Uri, which the result also carries as MediaStore.EXTRA_OUTPUT).
 */
public class Crop {

    public static final int REQUEST_PICK = 9162;
    public static final int REQUEST_CAMERA = 9163;
    public static final int REQUEST_CROP = 6709;

    /**
     * Keys read back by CropImageActivity; they are package-private, so both classes must stay in
     * this package.
     */
    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_COLOR = "color";

    /**
     * Authority suffix of the FileProvider through which the camera writes its photo; the manifest
     * declares the provider as the package name plus this suffix.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".cropfileprovider";

    /**
     * The file (as a file Uri) the last camera request has the camera write its photo to. It lives
     * only in memory, so it is null again if the process was restarted while the camera was open.
     */
    public static Uri lastFileUri;

    private final Intent cropIntent;

    /**
     * The source becomes the intent data that CropImageActivity decodes; a null or unreadable
     * source ends the crop screen with RESULT_CANCELED.
     */
    public Crop(Uri source) {
        cropIntent = new Intent();
        cropIntent.setData(source);
    }

    /**
     * The crop frame keeps x:y, e.g. 3, 2 for a landscape 3:2 frame. Without it the frame is
     * square.
     */
    public Crop withAspect(int x, int y) {
        cropIntent.putExtra(EXTRA_ASPECT_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    /**
     * Color of the crop frame and of the done button.
     */
    public Crop withColor(@ColorInt int color) {
        cropIntent.putExtra(EXTRA_COLOR, color);
        return this;
    }

    /**
     * Where the cropped image is written, as a JPEG.
     */
    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public void start(Activity activity) {
        // An explicit component, so this intent always opens this app's CropImageActivity.
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * The photo goes to a file in the app's cache directory; the camera app gets a content Uri to
     * it from the FileProvider, with permission to write it.
     */
    public static void takeImage(Activity activity) {
        File photoDirectory = new File(activity.getCacheDir(), "camera");
        photoDirectory.mkdirs();
        // The current time in the name gives each request a new file instead of reusing an earlier
        // photo's.
        File photoFile = new File(photoDirectory, "photo-" + System.currentTimeMillis() + ".jpg");
        // Kept as a file Uri rather than the content Uri, because CropImageActivity reads the EXIF
        // rotation only for the file scheme.
        lastFileUri = Uri.fromFile(photoFile);

        // Throws IllegalArgumentException if no provider is declared with this authority, or if
        // its paths do not cover the cache's camera directory.
        Uri cameraOutput = FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_SUFFIX, photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutput);
        // The grant flags apply to the clip data's Uri, which is how the camera gets write access.
        intent.setClipData(ClipData.newRawUri("", cameraOutput));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }
}
