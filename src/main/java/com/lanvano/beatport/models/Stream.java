/*
 * Holds only the URL of a stream.
 */
package com.lanvano.beatport.models;

public class Stream {
  public String url;
}
