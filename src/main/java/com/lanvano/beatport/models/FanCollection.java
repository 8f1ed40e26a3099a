/*
 * A collection of Fan items whose list is read from the JSON "items" key; getSearchTitle gives it
 * the fans header.
 */
package com.lanvano.beatport.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FanCollection extends BeatportCollection<Fan> {

    @SerializedName("items")
    private List<Fan> items;

    public FanCollection() { super(); }

    public List<Fan> getItems() {
        return items;
    }

    public void setItems(List<Fan> objectList) {
        this.items = objectList;
    }
}
