/*
 * Builds Picasso image requests for the app. Every request goes through one lazily created shared
 * Picasso instance that has a ThumborRequestTransformer. Each request also has the last URL path
 * segment encoded and is sized according to an ImageSizeType. Overloads add a placeholder, given
 * explicitly or chosen from the model's class name. The file also guesses an image media type from
 * a file's extension and supplies a palette-based gradient transformation for playlist
 * backgrounds.
 */
package com.lanvano.beatport.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.AbstractProfile;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.models.Fan;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.Promo;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.IdCollection;
import com.lanvano.beatport.models.collections.Playlist;
import com.squareup.okhttp.MediaType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ImageUtils
{
    /**
     * Maps a model's simple class name to its placeholder drawable and is filled once in the
     * static block. Lookups use getSimpleName, so a subclass of a listed model falls back to the
     * default unless its own name is listed.
     */
    private static HashMap<String, Integer> placeholderByClassName = new HashMap<>();

    static {
        placeholderByClassName.put(Sound.class.getSimpleName(), R.drawable.placeholder_album);
        placeholderByClassName.put(Label.class.getSimpleName(), R.drawable.placeholder_label);
        placeholderByClassName.put(Artist.class.getSimpleName(), R.drawable.placeholder_profile);
        placeholderByClassName.put(Fan.class.getSimpleName(), R.drawable.placeholder_profile);
        placeholderByClassName.put(Event.class.getSimpleName(), R.drawable.placeholder_show);
        placeholderByClassName.put(Promo.class.getSimpleName(), R.drawable.placeholder_promo);
        placeholderByClassName.put(Playlist.class.getSimpleName(), R.drawable.placeholder_playlist);
        placeholderByClassName.put(IdCollection.class.getSimpleName(), R.drawable.placeholder_playlist);
        placeholderByClassName.put(ListReference.class.getSimpleName(), R.drawable.placeholder_playlist);

    }

    private static final MediaType jpegType = MediaType.parse("image/jpeg");
    private static final MediaType gifType = MediaType.parse("image/gif");
    private static final MediaType pngType = MediaType.parse("image/png");
    /**
     * Created on the first call to with. The context of that first call is the one kept by the
     * builder and transformer, and contexts passed later are ignored.
     */
    private static Picasso picassoInstance = null;

    public static Picasso with(Context context) {
        if (picassoInstance == null) {
            picassoInstance = new Picasso.Builder(context).requestTransformer(
                    new ThumborRequestTransformer(context)).build();
        }

        Picasso picasso = picassoInstance;

        return picasso;
    }

    public static RequestCreator createImageRequestCreator(
            Context context, String imageUrl, @DrawableRes int placeholder, ImageSizeType imageSizeType) {

        // The same drawable serves as both the loading placeholder and the error image.
        return buildRequest(context, imageUrl, imageSizeType).placeholder(placeholder)
                .error(placeholder);
    }

    public static RequestCreator createImageRequestCreator(
            Context context, String imageUrl, ImageSizeType imageSizeType) {

        // No placeholder is set on the target while loading, which lets
        // loadImageRetainingOldDrawable keep the view's current image until the new one arrives.
        return buildRequest(context, imageUrl, imageSizeType).noPlaceholder();
    }


    public static RequestCreator createImageRequestCreator(Context context, BeatportTypedObject model, ImageSizeType imageSizeType) {

        String modelType = model.getClass().getSimpleName();

        // Model types missing from the map fall back to the promo placeholder.
        int placeholderResId =
                placeholderByClassName.containsKey(modelType) ? placeholderByClassName.get(modelType) : R.drawable.placeholder_promo;

        return createImageRequestCreator(context, model.getImageUrl(), placeholderResId, imageSizeType);
    }

    private static RequestCreator buildRequest(Context context, String imageUrl, ImageSizeType imageSizeType) {

        Picasso picasso = with(context);

        // Picasso rejects an empty path string but accepts null, in which case the request shows
        // the placeholder instead of loading.
        if (imageUrl != null && imageUrl.isEmpty()) {
            imageUrl = null;
        }

        // fix for + in filenames: encode the last path segment
        if (imageUrl != null) {
            try {
                // Only the text after the last slash is encoded, so the scheme, host and
                // directories stay intact. For example, ".../img/a+b c.jpg" becomes
                // ".../img/a%2Bb+c.jpg", because URLEncoder applies form encoding.
                int i = imageUrl.lastIndexOf('/');
                // A URL with no slash, or with a slash only at index 0, is left unencoded.
                if (i > 0) {
                    String filename = imageUrl.substring(i + 1);
                    String filenameEnc = URLEncoder.encode(filename, "UTF-8");
                    imageUrl = imageUrl.substring(0, i + 1) + filenameEnc;
                }
            } catch (IOException e) {
                // URLEncoder.encode declares UnsupportedEncodingException, an IOException
                // subclass. If it is thrown, the URL keeps its unencoded form.
                Log.e("ImageUtils", "Exception encoding image url " + imageUrl + " : " + e.getMessage());
            }
        }

        Log.v("ImageUtils", "Load image url " + (imageUrl == null ? "null" : imageUrl) );

        RequestCreator creator = picasso.load(imageUrl);

        // Fit scales to the target view's measured bounds. ExactDimen resolves the two dimension
        // resources, ExactSize uses pixels directly, and OriginalSize leaves the bitmap unscaled.
        switch (imageSizeType.getType()){
            case Fit:
                creator.fit();
                break;

            case ExactDimen:
                creator.resizeDimen(imageSizeType.getWidth(), imageSizeType.getHeight());
                break;

            case ExactSize:
                creator.resize(imageSizeType.getWidth(), imageSizeType.getHeight());
                break;

            case OriginalSize:
                break;
        }

        return creator;
    }

    /**
     * The type is chosen only from the case-sensitive suffix of the file's URI string. For
     * example, "photo.JPG", or any file with an unknown extension, falls back to JPEG.
     */
    public static MediaType getImageMimeType(Context context, File imageFile)
    {
        Uri imageUri = Uri.fromFile(imageFile);
        String imageUriString = String.valueOf(imageUri);

        if (imageUriString.endsWith(".jpg") || imageUriString.endsWith(".jpeg")) {
            return jpegType;
        } else if (imageUriString.endsWith(".gif")) {
            return gifType;
        } else if (imageUriString.endsWith(".png")) {
            return pngType;
        } else {
            return jpegType; // Default
        }
    }

    /**
     * If the view already shows a drawable and the profile has a URL, no placeholder is set, so
     * the old image stays until the new one loads, and only a failure shows the profile
     * placeholder. Otherwise the placeholder shows while loading and on error, which includes the
     * case of a null URL.
     */
    public static void loadImageRetainingOldDrawable(
            Context context, AbstractProfile profile, ImageView imageView) {

        if (imageView.getDrawable() != null && profile.getImageUrl() != null) {
            createImageRequestCreator(context, profile.getImageUrl(), ImageSizeType.fit())
                    .error(R.drawable.placeholder_profile)
                    .centerInside()
                    .into(imageView);
        } else {
            createImageRequestCreator(context, profile.getImageUrl(), R.drawable.placeholder_profile, ImageSizeType.fit())
                    .centerInside()
                    .into(imageView);
        }
    }


    /**
     * Overlays a gradient built from the bitmap's own palette. It uses the light vibrant color,
     * which defaults to fully transparent black, and the dark vibrant color, which defaults to
     * opaque black.
     */
    public static class PlaylistBackgroundTransform implements Transformation {
        final Context context;

        public PlaylistBackgroundTransform(Context context) {
            this.context = context;
        }

        @Override
        public Bitmap transform(Bitmap source) {

            Palette palette = Palette.from(source).generate();

            Bitmap result = UiUtils.addGradient(source, palette.getLightVibrantColor(0x000000), palette.getDarkVibrantColor(Color.parseColor("#FF000000")));

            // Picasso requires the source to be recycled when a transformation returns a different
            // bitmap, so this line depends on addGradient returning a new bitmap rather than
            // source.
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            // Picasso folds this key into its cache key. Since the key is constant, every
            // transformed result is cached as the same transformation whatever context the
            // instance holds.
            return "PlaylistBackgroundTransform";
        }
    }
}
