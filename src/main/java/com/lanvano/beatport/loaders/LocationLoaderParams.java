/*
 * Carries a search term, a Location and an optional radius to the location loader, and lets them
 * cross a Parcel. writeToParcel writes the string, then the location value, then a presence byte,
 * followed by the float only when a radius is set. The Parcel constructor reads back in that same
 * order, so the two must change together.
 */
package com.lanvano.beatport.loaders;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Object to pass information to the location loader
 */
public class LocationLoaderParams implements Parcelable {

    private final String searchTerm;
    private final Location location;
    private final Float radius;

    public LocationLoaderParams(String searchTerm, Location location, Float radius) {
        this.searchTerm = searchTerm;
        this.location = location;
        this.radius = radius;
    }

    public String getSearchTerm() {
        return this.searchTerm;
    }

    public Float getRadius() {
        return this.radius;
    }

    public Location getLocation() { return this.location; }

    /**
     * Fields must be read in exactly the order writeToParcel wrote them, or every later value is
     * read from the wrong offset.
     */
    protected LocationLoaderParams(Parcel in) {
        searchTerm = in.readString();
        location = (Location) in.readValue(Location.class.getClassLoader());
        // A zero flag byte means the radius was null when written, and no float follows it.
        if (in.readByte() == 0) {
            radius = null;
        } else {
            radius = in.readFloat();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(searchTerm);
        dest.writeValue(location);
        // The boxed Float may be null, and writeFloat cannot take null, so a flag byte records
        // whether a value follows.
        if (radius == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeFloat(radius);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<LocationLoaderParams> CREATOR = new Parcelable.Creator<LocationLoaderParams>() {
        @Override
        public LocationLoaderParams createFromParcel(Parcel in) {
            return new LocationLoaderParams(in);
        }

        @Override
        public LocationLoaderParams[] newArray(int size) {
            return new LocationLoaderParams[size];
        }
    };
}
