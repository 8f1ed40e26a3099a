/*
 * A collection of StubPlaylist entries held in a field that subclasses can reach directly.
 */
package com.lanvano.beatport.models;

import java.util.List;

public class PlaylistCollection extends BeatportCollection<StubPlaylist> {
    protected List<StubPlaylist> items;

    public void setItems(List<StubPlaylist> objectList) {
        this.items = objectList;
    }

    public List<StubPlaylist> getItems() {
        return items;
    }
}
