/*
 * Picasso request transformer that rewrites image URLs on the API's media host so the server
 * returns the image at the exact target size. For http or https requests, rather than resource
 * IDs, that have a resize target and whose URL contains the media base URL, it inserts
 * "/WIDTHxHEIGHT" right after that base and clears Picasso's own resize. Every other request is
 * returned unchanged.
 */
package com.lanvano.beatport.utils;

import android.content.Context;
import android.net.Uri;

import com.lanvano.beatport.api.BeatportApi;
import com.lanvano.beatport.logging.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

public class ThumborRequestTransformer implements Picasso.RequestTransformer {

    public static final String TAG = ThumborRequestTransformer.class.getSimpleName();

    private final Context context;

    public ThumborRequestTransformer(Context context) {
        this.context = context;
    }

    @Override
    public Request transformRequest(Request request) {
        if (request.resourceId == 0) {
            Uri uri = request.uri;
            String scheme = uri.getScheme();
            if ("https".equals(scheme) || "http".equals(scheme)) {

                String mediaUrl = BeatportApi.getBaseMediaUrl(context);
                String uriString = uri.toString();

                // only transform URLs requesting the Beatport API media host and that have a request size
                if (request.hasSize() && mediaUrl != null && uriString.contains(mediaUrl)) {
                    // include the size in the path
                    String newHostAndSize = mediaUrl + "/" + request.targetWidth + "x" + request.targetHeight;
                    // With base B, a URI of B + "/a.jpg" and a target of 200x100, the result is B
                    // + "/200x100/a.jpg". replace removes every occurrence of the base from the
                    // URI, not only the first.
                    String newUriString = newHostAndSize + uriString.replace(mediaUrl, "");
                    request = request.buildUpon()
                            .setUri(Uri.parse(newUriString))
                            .clearResize()
                            .build();
                    Log.v(TAG, "ImageUrl: " + uriString + " -> " + newUriString);
                }
            }
        }
        return request;
    }

}
