/*
 * Serializable Gson model of a sound list's descriptive data: identity, name, description, owner,
 * images, colour, timestamps, counts, visibility, list type and valid country codes. Several
 * tracker and date fields are typed Object, so Gson keeps whatever JSON shape arrives as its
 * generic value (map, list, string, number or boolean). The getters return the fields as they are,
 * including the mutable lists.
 */
package com.lanvano.beatport.models.collections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanvano.beatport.models.collections.metadata.ListType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SoundListMetadata implements Serializable {
   @Expose
   @SerializedName("available_date")
   public Object availableDate;
   @Expose
   @SerializedName("click_tracker")
   public Object clickTracker;
   @Expose
   @SerializedName("cms_group")
   public Object cmsGroup;
   @Expose
   @SerializedName("color")
   public String color;
   @Expose
   @SerializedName("created")
   public Date created;
   @Expose
   @SerializedName("description")
   public String description;
   /**
    * Stays 0 when the JSON omits duration, because the initializer runs before Gson sets the
    * fields present.
    */
   @Expose
   @SerializedName("duration")
   public int duration = 0;
   @Expose
   @SerializedName("id")
   public String id;
   @Expose
   @SerializedName("image")
   public String image;
   /**
    * Starts as an empty list, so code can iterate it without a null check when the images key is
    * missing.
    */
   @Expose
   @SerializedName("images")
   public List<String> images = new ArrayList<>();
   @Expose
   @SerializedName("impression_tracker")
   public Object impressionTracker;
   /**
    * Boxed so it can be null when visibility is not given. isPublic() returns that null, and
    * unboxing it to a boolean would throw NullPointerException.
    */
   @Expose
   @SerializedName("is_public")
   public Boolean isPublic;
   @Expose
   @SerializedName("modified")
   public Date modified;
   @Expose
   @SerializedName("name")
   public String name;
   @Expose
   @SerializedName("owner")
   public Owner owner;
   @Expose
   @SerializedName("page_impression_tracker")
   public Object pageImpressionTracker;
   /**
    * Both counts default to 0 when their keys are absent.
    */
   @Expose
   @SerializedName("total_count")
   public int totalCount = 0;
   @Expose
   @SerializedName("heart_count")
   public int heartCount = 0;
   /**
    * Defaults to UNKNOWN when the key is missing. Gson only matches the serialized names declared
    * on ListType, so an unrecognised string leaves this field null.
    */
   @Expose
   @SerializedName("type")
   public ListType type = ListType.UNKNOWN;
   @Expose
   @SerializedName("url")
   public String url;
   @Expose
   @SerializedName("valid_country_codes")
   public List<String> validCountryCodes = new ArrayList<>();

   public Object getAvailableDate() {
      return availableDate;
   }

   public Object getClickTracker() {
      return clickTracker;
   }

   public Object getCmsGroup() {
      return cmsGroup;
   }

   public String getColor() {
      return color;
   }

   public Date getCreated() {
      return created;
   }

   public String getDescription() {
      return description;
   }

   public int getDuration() {
      return duration;
   }

   public String getId() {
      return id;
   }

   public String getImage() {
      return image;
   }

   public List<String> getImages() {
      return images;
   }

   public Object getImpressionTracker() {
      return impressionTracker;
   }

   public Boolean isPublic() {
      return isPublic;
   }

   public Date getModified() {
      return modified;
   }

   public String getName() {
      return name;
   }

   public Owner getOwner() {
      return owner;
   }

   public Object getPageImpressionTracker() {
      return pageImpressionTracker;
   }

   public int getTotalCount() {
      return totalCount;
   }

   public int getHeartCount() {
      return heartCount;
   }

   public ListType getType() {
      return type;
   }

   public String getUrl() {
      return url;
   }

   public List<String> getValidCountryCodes() {
      return validCountryCodes;
   }
}
