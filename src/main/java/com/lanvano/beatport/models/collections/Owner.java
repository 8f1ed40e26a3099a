/*
 * Serializable Gson model of a collection's owner, holding a username, display name, image,
 * profile URL and curator flag. The fields can only be read through getters, because no setters
 * exist. The curator flag stays false when the is_curator key is absent, because the field
 * initializer runs before Gson fills the fields.
 */
package com.lanvano.beatport.models.collections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Owner implements Serializable {

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("display_name")
    private String displayName;

    @Expose
    @SerializedName("image")
    private String image;

    @Expose
    @SerializedName("profile_url")
    private String profileUrl;

    @Expose
    @SerializedName("is_curator")
    private boolean curator = false;

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImage() {
        return image;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public boolean isCurator() {
        return curator;
    }
}
