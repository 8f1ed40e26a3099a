// Stand-in for the Arca library's io.pivotal.arca.provider.Column (library not served by any
// registry): marks a String constant in an SQLiteTable's Columns interface as a table column.
package io.pivotal.arca.provider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The constant's value is the column name; value() is its SQLite storage type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    Type value();

    enum Type {
        INTEGER, TEXT, REAL, BLOB
    }
}
