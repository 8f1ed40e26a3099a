/*
 * Wraps a single URL, and two instances are equal when their url values are equal or both null.
 */
package com.lanvano.beatport.models;

import com.lanvano.beatport.storage.SerializedDatabaseObject;

import java.io.Serializable;

public class WebAddress implements SerializedDatabaseObject, Serializable {
  public String url;

  @Override public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final WebAddress that = (WebAddress) o;

    return !(url != null ? !url.equals(that.url) : that.url != null);
  }
}
