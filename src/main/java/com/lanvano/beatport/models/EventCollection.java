/*
 * A collection of Event items whose list is read from the JSON "items" key; it can only be built
 * by copying another collection's header fields.
 */
package com.lanvano.beatport.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventCollection extends BeatportCollection<Event> {

  @SerializedName("items")
  private List<Event> items;

  public EventCollection(BeatportCollection collection) {
    super(collection);
  }

  public List<Event> getItems() {
    return items;
  }

  public void setItems(List<Event> objectList) {
    this.items = objectList;
  }
}
