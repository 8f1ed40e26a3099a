/*
 * Wraps the English text of a localized value. getValue turns a missing en into an empty string,
 * and equals treats two null values as equal.
 */
package com.lanvano.beatport.models;

import java.io.Serializable;

public class LocalizedString implements Serializable {
  public String en;

  public String getValue() {
    return en != null ? en : "";
  }

  @Override public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final LocalizedString that = (LocalizedString) o;

    return !(en != null ? !en.equals(that.en) : that.en != null);

  }
}
