// Stand-in for the Arca library's io.pivotal.arca.provider.ColumnName (library not served by any
// registry): names the database column a model field or getter maps to (read by reflection).
package io.pivotal.arca.provider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface ColumnName {

    String value();
}
