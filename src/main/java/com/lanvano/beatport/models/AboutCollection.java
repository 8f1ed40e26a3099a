/*
 * Holds a list of AboutDisplayItem objects behind the item accessors that BeatportCollection
 * requires, so the shared emptiness and key checks work on it.
 */
package com.lanvano.beatport.models;

import java.util.List;

public class AboutCollection extends BeatportCollection<AboutDisplayItem> {
    private List<AboutDisplayItem> items;

    public List<AboutDisplayItem> getItems() {
        return items;
    }

    public void setItems(List<AboutDisplayItem> objectList) {
        this.items = objectList;
    }
}
