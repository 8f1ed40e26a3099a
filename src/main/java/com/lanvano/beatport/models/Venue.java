/*
 * Venue details, with a helper that builds a short location line from city, region and country.
 */
package com.lanvano.beatport.models;

import java.io.Serializable;

public class Venue implements Serializable {
  public String name;
  public String description;
  public String website_url;
  public String image;
  public boolean is_hearted;
  public String address1;
  public String address2;
  public String city;
  public String region;
  public String country;
  public String latitude;
  public String longitude;
  public String time_zone;
  public String url;
  public String created;
  public String modified;

  public String getDisplayAddress() {
    boolean hasCity = city != null && !city.isEmpty();
    boolean hasCountry = country != null && !country.isEmpty();
    boolean hasRegion = region != null && !region.isEmpty();

    // Non-empty parts are joined with ", " in the order city, region, country, but without a city
    // only one part is returned, country before region; e.g. a region and a country with no city
    // give just the country.
    if (hasCity && hasRegion && hasCountry) {
      return city + ", " + region + ", " + country;
    } else if (hasCity && hasCountry) {
      return city + ", " + country;
    } else if (hasCity && hasRegion) {
      return city + ", " + region;
    } else if (hasCity) {
      return city;
    } else if (hasCountry) {
      return country;
    } else if (hasRegion) {
      return region;
    } else {
      return "";
    }
  }
}
