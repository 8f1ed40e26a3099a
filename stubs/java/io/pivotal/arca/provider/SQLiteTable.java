// Stand-in for the Arca library's io.pivotal.arca.provider.SQLiteTable (library not served by any
// registry): an SQLite table whose schema is declared by the @Column constants of a nested
// Columns interface, and the SQL that creates, reads and writes it.
package io.pivotal.arca.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A subclass declares its columns as annotated String constants in a nested interface named
 * Columns, which may extend the Columns of a parent table. Every table also gets the row id
 * column {@link Columns#_ID}. The table name is given by the provider it is registered with.
 */
public class SQLiteTable {

    public interface Columns {
        /**
         * Row id: INTEGER PRIMARY KEY AUTOINCREMENT, so it grows with insertion.
         */
        String _ID = "_id";
    }

    private String mName;

    public SQLiteTable() {
    }

    final void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    void onCreate(SQLiteDatabase db) {
        db.execSQL(getCreateStatement());
    }

    void onDrop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + quote(mName));
    }

    Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(mName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    long insert(SQLiteDatabase db, ContentValues values) {
        return db.insert(mName, null, values);
    }

    int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(mName, values, selection, selectionArgs);
    }

    int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete(mName, selection, selectionArgs);
    }

    /**
     * CREATE TABLE with _id first, then one definition per distinct @Column name. A constant
     * without @Column (such as an alias of another column's name) adds nothing.
     */
    String getCreateStatement() {
        Map<String, String> definitions = new LinkedHashMap<String, String>();
        definitions.put(Columns._ID, quote(Columns._ID) + " INTEGER PRIMARY KEY AUTOINCREMENT");

        Class<?> columns = findColumnsInterface(getClass());
        if (columns != null) {
            for (Field field : columns.getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || !Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
                    continue;
                }
                String name = readConstant(field);
                if (name == null || definitions.containsKey(name)) {
                    continue;
                }
                StringBuilder definition = new StringBuilder(quote(name)).append(' ').append(column.value().name());
                Unique unique = field.getAnnotation(Unique.class);
                if (unique != null) {
                    definition.append(" UNIQUE ON CONFLICT ").append(unique.value().name());
                }
                definitions.put(name, definition.toString());
            }
        }

        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(mName)).append(" (");
        boolean first = true;
        for (String definition : definitions.values()) {
            if (!first) {
                sql.append(", ");
            }
            sql.append(definition);
            first = false;
        }
        return sql.append(')').toString();
    }

    /**
     * The Columns interface nearest to the table class: its own, else its parent table's.
     */
    private static Class<?> findColumnsInterface(Class<?> tableClass) {
        for (Class<?> cls = tableClass; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Class<?> nested : cls.getDeclaredClasses()) {
                if (nested.isInterface() && "Columns".equals(nested.getSimpleName())) {
                    return nested;
                }
            }
        }
        return null;
    }

    private static String readConstant(Field field) {
        try {
            return (String) field.get(null);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
