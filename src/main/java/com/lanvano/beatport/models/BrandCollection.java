/*
 * A collection of Brand items whose list is read from the JSON "items" key, with a no-argument
 * constructor and a copy constructor.
 */
package com.lanvano.beatport.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BrandCollection extends BeatportCollection<Brand>  {

    @SerializedName("items")
    private List<Brand> items;

    /**
     * Takes the header fields of another collection; the items list is left null.
     */
    public BrandCollection(BeatportCollection collection) {
        super(collection);
    }

    public BrandCollection() {
        super();
    }

    public List<Brand> getItems() {
        return items;
    }

    public void setItems(List<Brand> objectList) {
        this.items = objectList;
    }

}
