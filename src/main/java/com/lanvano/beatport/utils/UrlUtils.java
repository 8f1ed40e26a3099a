/*
 * Reads the page number from a paging URL's query string.
 */
package com.lanvano.beatport.utils;

import android.net.Uri;

public class UrlUtils {

    /**
     * Returns 1 when the URL is null, has no page parameter, or the value fails to parse.
     * "?page=3" gives 3.
     */
    public static int getPageFromUrl(String nextUrl) {
        int page = 1;

        try {
            if (nextUrl != null && nextUrl.contains("page=")) {
                Uri uri = Uri.parse(nextUrl);
                String pageString = uri.getQueryParameter("page");
                page = Integer.parseInt(pageString);
            }
        } catch (Exception e) {
        }

        return page;
    }
}
