// Stand-in for the Arca library's io.pivotal.arca.provider.DatabaseProvider (library not served by
// any registry): a ContentProvider over one SQLite database whose tables are SQLiteTable classes
// registered by authority and path.
package io.pivotal.arca.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A subclass registers its datasets in onCreate. The first segment of a dataset's path is the
 * table name, so "tracks" and "tracks/*" both reach table "tracks"; a path with more segments
 * matches single rows, whose last URI segment is taken as the row's _id. The database is opened
 * on first use; a new version from the configuration drops and recreates every table.
 * Change notification is left to the callers.
 */
public abstract class DatabaseProvider extends ContentProvider {

    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final List<Dataset> mDatasets = new ArrayList<Dataset>();
    private final Map<String, SQLiteTable> mTables = new LinkedHashMap<String, SQLiteTable>();

    private SQLiteOpenHelper mOpenHelper;

    private static final class Dataset {
        final String authority;
        final SQLiteTable table;
        final boolean singleRow;

        Dataset(String authority, SQLiteTable table, boolean singleRow) {
            this.authority = authority;
            this.table = table;
            this.singleRow = singleRow;
        }

        Uri getTableUri() {
            return new Uri.Builder().scheme("content").authority(authority).appendPath(table.getName()).build();
        }
    }

    protected void registerDataset(String authority, String path, Class<? extends SQLiteTable> tableClass) {
        String tableName = path.split("/", 2)[0];
        SQLiteTable table = mTables.get(tableName);
        if (table == null) {
            table = newTable(tableClass);
            table.setName(tableName);
            mTables.put(tableName, table);
        }
        mUriMatcher.addURI(authority, path, mDatasets.size());
        mDatasets.add(new Dataset(authority, table, path.indexOf('/') >= 0));
    }

    public DatabaseConfiguration onCreateDatabaseConfiguration() {
        return new DatabaseConfiguration.DefaultDatabaseConfiguration(getContext());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Dataset dataset = getDataset(uri);
        if (dataset.singleRow) {
            selection = DatabaseUtils.concatenateWhere(selection, SQLiteTable.Columns._ID + "=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
        }
        return dataset.table.query(getDatabase(), projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Returns the URI of the new row (the table URI plus its _id), or null if the insert failed.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Dataset dataset = getDataset(uri);
        long id = dataset.table.insert(getDatabase(), values);
        return id == -1 ? null : ContentUris.withAppendedId(dataset.getTableUri(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Dataset dataset = getDataset(uri);
        if (dataset.singleRow) {
            selection = DatabaseUtils.concatenateWhere(selection, SQLiteTable.Columns._ID + "=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
        }
        return dataset.table.update(getDatabase(), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Dataset dataset = getDataset(uri);
        if (dataset.singleRow) {
            selection = DatabaseUtils.concatenateWhere(selection, SQLiteTable.Columns._ID + "=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
        }
        return dataset.table.delete(getDatabase(), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        Dataset dataset = getDataset(uri);
        String kind = dataset.singleRow ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/";
        return kind + "vnd." + dataset.authority + "." + dataset.table.getName();
    }

    /**
     * All rows go in one transaction; values that fail to insert are not counted.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (insert(uri, value) != null) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * The operations run in one transaction, so a failing one rolls back those before it.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private Dataset getDataset(Uri uri) {
        int match = mUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return mDatasets.get(match);
    }

    private synchronized SQLiteDatabase getDatabase() {
        if (mOpenHelper == null) {
            DatabaseConfiguration configuration = onCreateDatabaseConfiguration();
            mOpenHelper = new SQLiteOpenHelper(getContext(), configuration.getDatabaseName(), null, configuration.getDatabaseVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (SQLiteTable table : mTables.values()) {
                        table.onCreate(db);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    recreate(db);
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    recreate(db);
                }

                private void recreate(SQLiteDatabase db) {
                    for (SQLiteTable table : mTables.values()) {
                        table.onDrop(db);
                    }
                    onCreate(db);
                }
            };
        }
        return mOpenHelper.getWritableDatabase();
    }

    private static SQLiteTable newTable(Class<? extends SQLiteTable> tableClass) {
        try {
            return tableClass.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("Cannot create table " + tableClass.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create table " + tableClass.getName(), e);
        }
    }
}
