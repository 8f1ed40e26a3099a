/*
 * Base type for every typed collection: header fields, paging fields and a category, with each
 * subclass storing its own list behind getItems and setItems. isEmpty, isValid and getKey are
 * built on those members. getSearchTitle picks a header string from the flags and the concrete
 * subclass.
 */
package com.lanvano.beatport.models;

import android.content.Context;

import com.lanvano.beatport.R;

import java.util.List;

public abstract class BeatportCollection<T extends BeatportTypedObject> extends BeatportTypedObject {
    public String id;
    public String title;
    public String contains;
    /**
     * Checked first in getSearchTitle, where it overrides the header that the subclass type would
     * give.
     */
    private boolean best_match = false;
    public String type;
    public String image;
    public int total_count;
    public int page_size;
    public String url;
    public String next;
    public String previous;
    /**
     * Defaults to GENERIC; isUserHeartCollection is true only for USER_HEARTED.
     */
    public CollectionCategory category = CollectionCategory.GENERIC;
    public abstract List<T> getItems();
    public abstract void setItems(List<T> objectList);

    public BeatportCollection() {
        super();
    }

    /**
     * Shallow copy of the header fields and validCountryCodes; items are not copied, so the new
     * subclass instance starts with null items.
     */
    protected BeatportCollection(BeatportCollection collection) {
        this.id = collection.id;
        this.title = collection.title;
        this.contains = collection.contains;
        this.best_match = collection.best_match;
        this.type = collection.type;
        this.image = collection.image;
        this.total_count = collection.total_count;
        this.page_size = collection.page_size;
        this.url = collection.url;
        this.next = collection.next;
        this.previous = collection.previous;
        this.category = collection.category;
        this.validCountryCodes = collection.validCountryCodes;
    }

    /**
     * A null list and a zero-length list both count as empty.
     */
    public boolean isEmpty() {
        return getItems() == null || getItems().size() == 0;
    }

    /**
     * Order matters: best_match wins over any type, and a HeartChart falls into the
     * SoundCollection branch because it is a subclass. For a sound collection, a type containing
     * "tracks" gives the track header and any other value gives the mixes header.
     */
    public String getSearchTitle(Context context) {
        if (best_match) {
            return context.getString(R.string.best_match_header);
        } else if (this instanceof SoundCollection) {
            return type.contains("tracks") ? context.getString(R.string.track_header) : context.getString(R.string.mixes_header);
        } else if (this instanceof ArtistCollection) {
            return context.getString(R.string.artists_header);
        } else if (this instanceof LabelCollection) {
            return context.getString(R.string.labels_header);
        } else if (this instanceof EventCollection) {
            return context.getString(R.string.shows_header);
        } else if (this instanceof FanCollection) {
            return context.getString(R.string.fans_header);
        } else {
            return context.getString(R.string.other_header);
        }
    }

    @Override
    public String getImageUrl() {
        return image;
    }

    @Override
    public boolean isValid() {
        // Valid as soon as there is a key, so a collection with an empty id and a null url is
        // invalid.
        return getKey() != null;
    }

    public enum CollectionCategory {
        GENERIC,
        USER_HEARTED
    }

    @Override
    public String getKey() {
        // A non-empty id is used first, otherwise the url; for example id "" with url "x" gives
        // the key "x".
        return (id != null && !id.isEmpty()) ? id : url;
    }

    public boolean isUserHeartCollection(){
        return category == CollectionCategory.USER_HEARTED;
    }
}
