/*
 * A sound collection that adds a description, built either from another collection or from a
 * StubPlaylist.
 */
package com.lanvano.beatport.models;

import java.util.List;

public class Playlist extends BeatportCollection<Sound> {
    public String description;
    public List<Sound> items;

    public Playlist(BeatportCollection collection) {
        super(collection);
    }

    /**
     * Copies the stub's header fields and description; the stub's sound ids are not turned into
     * items, so items stays null.
     */
    public Playlist(StubPlaylist stub) {
        super(stub);
        description = stub.description;
    }

    public List<Sound> getItems() {
        return items;
    }

    public String getImageUrl() {
        return image;
    }

    public void setItems(List<Sound> objectList) {
        this.items = objectList;
    }
}
