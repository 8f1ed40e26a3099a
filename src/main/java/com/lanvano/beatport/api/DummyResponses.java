/*
 * Serves canned response bodies from the app's raw resources, keyed by a response type.
 * getDummyResponse looks the type up in a fixed type-to-resource table and reads the resource
 * through readRawResource the first time it is asked for. It keeps the text in a static cache, so
 * each resource is read at most once per process and later calls for the same type return the
 * cached string.
 */
package com.lanvano.beatport.api;

import android.content.Context;
import android.support.annotation.RawRes;

import com.lanvano.beatport.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class DummyResponses {
    public enum ResponseType {
        SOUNDS_LANDING_PAGE,
        SOUNDS_LANDING_PAGE_NL,
        ARTISTS,
        SOUNDS,
        LABELS,
        SEARCH,
        SEARCH_WITH_NEXT_NULL,
        EVENTS,
        PERFORMANCES,
        EVENTS_LANDING_PAGE,
        UNCLAIMED_PROFILE,
        SOUND,
        BRAND,
        BRAND_WITH_PROMO_LINKS,
        ID_COLLECTION_WITH_INVALID_ITEM,
        SOUNDS_LIST,
        PLAYLIST_LIST,
        PROMOS_LIST,
        ID_COLLECTION, ARTISTS_LIST, LIST, UNFILTERED_SOUNDS, EVENT, UNFILTERED_SOUNDS_LARGE_LIST, OAUTH, OAUTH_SECOND, OAUTH_INVALID_CREDENTIALS, OAUTH_INVALID_GRANT, ACCOUNTS_ME, CREDS_NOT_PROVIDED, SOUNDS_LIST_EMPTY, CREATE_PLAYLIST_RESPONSE
    }

    /**
     * Double-brace initialisation: an anonymous HashMap subclass whose instance initialiser fills
     * the table when the class loads. Each of the 32 enum values has one entry here, so a type
     * added to the enum without a matching put would make getDummyResponse return null for it.
     */
    private static HashMap<ResponseType, Integer> rawResourceIds = new HashMap<ResponseType, Integer>() {{
        put(ResponseType.SOUNDS_LANDING_PAGE, R.raw.homepage_apix);
        put(ResponseType.SOUNDS_LANDING_PAGE_NL, R.raw.homepage_apix_nl);
        put(ResponseType.EVENTS_LANDING_PAGE, R.raw.showslanding);
        put(ResponseType.ARTISTS, R.raw.artists);
        put(ResponseType.SEARCH, R.raw.search);
        put(ResponseType.SEARCH_WITH_NEXT_NULL, R.raw.search_with_next_null);
        put(ResponseType.LABELS, R.raw.labels);
        put(ResponseType.SOUNDS, R.raw.sounds);
        put(ResponseType.SOUND, R.raw.sound);
        put(ResponseType.BRAND, R.raw.brand);
        put(ResponseType.BRAND_WITH_PROMO_LINKS, R.raw.brand_with_promo_links);
        put(ResponseType.EVENTS, R.raw.events);
        put(ResponseType.EVENT, R.raw.event);
        put(ResponseType.PERFORMANCES, R.raw.performances);
        put(ResponseType.UNCLAIMED_PROFILE, R.raw.unclaimed_profile);
        put(ResponseType.ID_COLLECTION_WITH_INVALID_ITEM, R.raw.id_collection_with_invalid_id);
        put(ResponseType.ID_COLLECTION, R.raw.id_collection);
        put(ResponseType.PLAYLIST_LIST, R.raw.playlist_list);
        put(ResponseType.SOUNDS_LIST, R.raw.sounds_list);
        put(ResponseType.SOUNDS_LIST_EMPTY, R.raw.sounds_list_empty);
        put(ResponseType.PROMOS_LIST, R.raw.promos_list);
        put(ResponseType.ARTISTS_LIST, R.raw.artists_list);
        put(ResponseType.LIST, R.raw.list);
        put(ResponseType.UNFILTERED_SOUNDS, R.raw.unfiltered_sounds);
        put(ResponseType.UNFILTERED_SOUNDS_LARGE_LIST, R.raw.unfiltered_sounds_large_list);
        put(ResponseType.OAUTH, R.raw.oauth_token);
        put(ResponseType.OAUTH_SECOND, R.raw.oauth_token_second);
        put(ResponseType.OAUTH_INVALID_CREDENTIALS, R.raw.invalid_oauth_token);
        put(ResponseType.OAUTH_INVALID_GRANT, R.raw.invalid_oauth_grant);
        put(ResponseType.CREDS_NOT_PROVIDED, R.raw.creds_not_provided);
        put(ResponseType.ACCOUNTS_ME, R.raw.my_account);
        put(ResponseType.CREATE_PLAYLIST_RESPONSE, R.raw.create_playlist_response);
    }};

    /**
     * Shared by all callers and never cleared. It holds whatever readRawResource returned, so a
     * null from a failed read is stored too, and later calls return that null without reading
     * again.
     */
    private static HashMap<ResponseType, String> responseCache = new HashMap<>();

    public static String getDummyResponse(Context context, ResponseType type) {
        String responseString = null;
        // A null type, or one absent from the table, skips the lookup and returns null.
        if (type != null && rawResourceIds.containsKey(type)) {
            if (!responseCache.containsKey(type))
                responseCache.put(type, readRawResource(context, rawResourceIds.get(type)));

            responseString = responseCache.get(type);
        }

        return responseString;
    }

    /**
     * Reads the resource line by line with the platform's default charset and rebuilds it with
     * '\n' after every line. Line endings are therefore normalised and a final newline is always
     * present: "a\r\nb" comes back as "a\nb\n", and an empty resource as "".
     */
    private static String readRawResource(Context context, @RawRes int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while (( line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            // A read failure discards any partial text and yields null rather than throwing.
            return null;
        }

        return text.toString();
    }
}
