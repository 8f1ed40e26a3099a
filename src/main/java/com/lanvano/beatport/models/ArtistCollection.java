/*
 * A collection of Artist items whose list is read from the JSON "items" key, and which
 * getSearchTitle labels with the artists header.
 */
package com.lanvano.beatport.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArtistCollection extends BeatportCollection<Artist>  {

    @SerializedName("items")
    private List<Artist> items;

    /**
     * Copies every header field from the given collection but no items, so the list stays null
     * until setItems is called.
     */
    public ArtistCollection(BeatportCollection collection) {
        super(collection);
    }

    public ArtistCollection() { super(); }

    public List<Artist> getItems() {
        return items;
    }

    public void setItems(List<Artist> objectList) {
        this.items = objectList;
    }

}
