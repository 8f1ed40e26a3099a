// Stand-in for the Arca library's io.pivotal.arca.provider.Unique (library not served by any
// registry): marks a column constant as UNIQUE, with the given conflict clause.
package io.pivotal.arca.provider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Unique {

    OnConflict value();

    /**
     * The constant's name is the SQLite conflict algorithm written after "ON CONFLICT".
     */
    enum OnConflict {
        REPLACE
    }
}
