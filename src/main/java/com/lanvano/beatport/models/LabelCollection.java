/*
 * A collection of Label items whose list is read from the JSON "items" key; getSearchTitle gives
 * it the labels header.
 */
package com.lanvano.beatport.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LabelCollection extends BeatportCollection<Label>  {

  @SerializedName("items")
  private List<Label> items;

  public LabelCollection(BeatportCollection collection) {
    super(collection);
  }

  public LabelCollection() { super(); }

  public List<Label> getItems() {
    return items;
  }

  public void setItems(List<Label> objectList) {
    this.items = objectList;
  }
}
