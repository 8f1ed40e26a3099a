/*
 * A collection of Heart entries whose list is read from the JSON "items" key. getKeys reduces it
 * to the keys of the resources those hearts point at.
 */
package com.lanvano.beatport.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HeartStatusCollection extends BeatportCollection<Heart> {
    @SerializedName("items")
    private List<Heart> items;

    public HeartStatusCollection(BeatportCollection collection) {
        super(collection);
    }

    public HeartStatusCollection() { super(); }

    public List<Heart> getItems() {
        return items;
    }

    public void setItems(List<Heart> objectList) {
        this.items = objectList;
    }

    /**
     * Requires a non-null items list. Returns one key per heart in list order, duplicates
     * included.
     */
    public List<String> getKeys() {
        List<String> out = new ArrayList<>();
        for (Heart item : getItems()) {
            out.add(item.resource.key);
        }
        return out;
    }
}
