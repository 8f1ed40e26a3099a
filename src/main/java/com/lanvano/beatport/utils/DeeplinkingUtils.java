package com.lanvano.beatport.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads shared links: ".../p/{id}" is a playlist, ".../s/{id}" a sound, "/{username}" a profile
 * and an empty path the home screen.
 */
public class DeeplinkingUtils {

    private static final int DEEPLINK_UNKNOWN = -1;
    private static final int DEEPLINK_PLAYLIST = 0;
    private static final int DEEPLINK_SOUND = 1;
    private static final int DEEPLINK_PROFILE = 2;
    private static final int DEEPLINK_HOME = 3;

    private static final String PLAYLIST_SEGMENT = "p";
    private static final String SOUND_SEGMENT = "s";

    public static int checkDeeplinkPattern(String uriPath) {
        List<String> segments = getSegments(uriPath);
        // For example, "" or "/" gives no segments.
        if (segments.isEmpty()) {
            return DEEPLINK_HOME;
        }
        // Only the second to last segment decides. For example, "/x/p/42" is a playlist and
        // "/user/extra" is unknown.
        if (segments.size() >= 2) {
            String type = segments.get(segments.size() - 2);
            if (PLAYLIST_SEGMENT.equals(type)) {
                return DEEPLINK_PLAYLIST;
            }
            if (SOUND_SEGMENT.equals(type)) {
                return DEEPLINK_SOUND;
            }
            return DEEPLINK_UNKNOWN;
        }
        String single = segments.get(0);
        // A bare "/p" or "/s" has no id and is not taken as a username.
        if (PLAYLIST_SEGMENT.equals(single) || SOUND_SEGMENT.equals(single)) {
            return DEEPLINK_UNKNOWN;
        }
        return DEEPLINK_PROFILE;
    }

    /**
     * The last path segment: the playlist or sound id, or the profile's username. Null for an
     * empty path.
     */
    public static String getDeeplinkItemId(String uriPath) {
        List<String> segments = getSegments(uriPath);
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    private static List<String> getSegments(String uriPath) {
        List<String> segments = new ArrayList<>();
        if (uriPath != null) {
            // Empty pieces from leading, trailing or doubled slashes are dropped. For example,
            // "/p//42/" gives [p, 42].
            for (String segment : uriPath.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
        }
        return segments;
    }
}
