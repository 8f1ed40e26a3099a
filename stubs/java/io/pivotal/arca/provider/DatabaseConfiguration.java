// Stand-in for the Arca library's io.pivotal.arca.provider.DatabaseConfiguration (library not
// served by any registry): the name and schema version of a DatabaseProvider's SQLite file.
package io.pivotal.arca.provider;

import android.content.Context;

public interface DatabaseConfiguration {

    String getDatabaseName();

    /**
     * A change of this number drops and recreates every registered table.
     */
    int getDatabaseVersion();

    class DefaultDatabaseConfiguration implements DatabaseConfiguration {

        private final Context mContext;

        public DefaultDatabaseConfiguration(Context context) {
            mContext = context;
        }

        /**
         * One database file per application package.
         */
        @Override
        public String getDatabaseName() {
            return mContext.getPackageName() + ".db";
        }

        @Override
        public int getDatabaseVersion() {
            return 1;
        }
    }
}
