/*
 * Plain holder for a resource's key, URL, public flag and timestamp.
 */
package com.lanvano.beatport.models;

import java.util.Date;

public class ResourceInfo {
  Date timestamp;
  public boolean is_public;
  public String key;
  public String url;
}
