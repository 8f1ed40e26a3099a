/*
 * Holds only the id of a stream event parsed from JSON.
 */
package com.lanvano.beatport.models;

import com.google.gson.annotations.SerializedName;

public class StreamEvent {
  @SerializedName("id") public String id;
}
