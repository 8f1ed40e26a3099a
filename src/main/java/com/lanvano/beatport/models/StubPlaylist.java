/*
 * A stub playlist whose inherited items list holds sound ids as strings; Playlist copies its
 * header and description.
 */
package com.lanvano.beatport.models;

import java.util.List;

public class StubPlaylist extends IdCollection {
    public String description;

    public List<String> getSoundIds() {
        return items;
    }
}
