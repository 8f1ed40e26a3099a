/*
 * A collection of Sound items whose list is read from the JSON "items" key; getSearchTitle picks
 * the track or mixes header from type.
 */
package com.lanvano.beatport.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SoundCollection extends BeatportCollection<Sound> {

    @SerializedName("items")
    private List<Sound> items;
    public boolean isChart = false;

    public SoundCollection(BeatportCollection collection) {
        super(collection);
    }

    /**
     * Wraps a list with default header fields, so id and url are null and isValid is false.
     */
    public SoundCollection(List<Sound> items) {
        super();
        this.items = items;
    }

    /**
     * isChart keeps its default of false in every constructor.
     */
    public SoundCollection() { super(); }

    public List<Sound> getItems() {
        return items;
    }

    public void setItems(List<Sound> objectList) {
        this.items = objectList;
    }
}
