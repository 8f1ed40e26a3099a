/*
 * Contract for objects that report, through isFullObject, whether they are complete.
 */
package com.lanvano.beatport.models;

public interface Stubbable {
  public boolean isFullObject();
}
