package com.lanvano.beatport.utils;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

public class NetworkUtils {

    /**
     * Releases the response body; a null response or a failing close is ignored. The status and
     * headers stay readable.
     */
    public static void closeSafely(Response response) {
        if (response == null) {
            return;
        }
        // A response without a body has nothing to release.
        ResponseBody body = response.body();
        if (body != null) {
            try {
                // Closing frees the connection for reuse; reading the body afterwards fails.
                body.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }
}
