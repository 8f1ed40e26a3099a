/*
 * A collection of Promo items whose only constructor copies another collection's header fields and
 * is protected.
 */
package com.lanvano.beatport.models;

import java.util.List;

public class PromoCollection extends BeatportCollection<Promo> {

    public List<Promo> items;

    protected PromoCollection(BeatportCollection collection) {
        super(collection);
    }

    public List<Promo> getItems() {
        return items;
    }

    public void setItems(List<Promo> objectList) {
        this.items = objectList;
    }

}
