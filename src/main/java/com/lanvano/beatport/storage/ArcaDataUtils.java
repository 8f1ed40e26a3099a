package com.lanvano.beatport.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.utils.DateUtils;

import io.pivotal.arca.provider.ColumnName;
import io.pivotal.arca.utils.ArrayUtils;
import io.pivotal.arca.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArcaDataUtils {
	
	private static final String logTag = ArcaDataUtils.class.getSimpleName();
	
	/**
	 * Constructs a list of objects from a Cursor.
	 * @param <T>
	 * @param c The Cursor
	 * @param cls The class to instantiate for each row
	 * @return
	 */
	public static <T> List<T> getObjectsFromCursor(Cursor c, Class<T> cls) throws IllegalAccessException, InstantiationException {
		List<T> objects = new ArrayList<T>();
		// Reads from the cursor's current position to the end, leaving it after the last row; it
		// is not closed here. A cursor already at the end yields an empty list.
		while (c.moveToNext()) {
			objects.add(getObjectFromCursor(c, cls));
		}
		return objects;
	}
	
	/**
	 * Constructs an object from a cursor.
	 * @param <T>
	 * @param c The Cursor
	 * @param cls The class to instantiate
	 * @return
	 */
	public static <T> T getObjectFromCursor(Cursor c, Class<T> cls) throws InstantiationException, IllegalAccessException {
		long start = System.currentTimeMillis();
		// This list includes superclass fields, so annotated inherited fields are filled too.
		Field[] fields = ArcaDataUtils.getAllFields(null, cls);
		// The class needs an accessible no-argument constructor, or newInstance throws.
		T object = cls.newInstance();
		for (Field f : fields) {
			ColumnName a = f.getAnnotation(ColumnName.class);
			if (a != null) {
				f.setAccessible(true);
				Class<?> fieldClass = f.getType();
				int cIndex = c.getColumnIndex(a.value());
				if (fieldClass == int.class) {
					f.set(object, c.getInt(cIndex));
				} else if (fieldClass == long.class) {
					f.set(object, c.getLong(cIndex));
				} else if (fieldClass == boolean.class) {
					// Any stored value other than 1, including 0 or another number, reads back as
					// false.
					f.set(object, c.getInt(cIndex) == 1 ? true : false);
				} else if (fieldClass == double.class) {
					f.set(object, c.getDouble(cIndex));
				} else if (fieldClass == float.class) {
					f.set(object, c.getFloat(cIndex));
				} else if (fieldClass == Integer.class) {
					if (!c.isNull(cIndex)) {
						f.set(object, c.getInt(cIndex));
					}
				} else if (fieldClass == Long.class) {
					if (!c.isNull(cIndex)) {
						f.set(object, c.getLong(cIndex));
					}
				} else if (fieldClass == Boolean.class) {
					if (!c.isNull(cIndex)) {
						f.set(object, c.getInt(cIndex) == 1 ? true : false);
					}
				} else if (fieldClass == String.class) {
					f.set(object, c.getString(cIndex));
				} else if (fieldClass == Date.class) {
					String dateString = c.getString(cIndex);
					if (dateString != null) {
						try {
							// A null column or a date that fails to parse leaves the field at its
							// default value.
							f.set(object, DateUtils.getDateFromApiString(dateString));
						} catch (ParseException e) {
							Log.d(logTag, "Error parsing Date from " + f + ": " + e);
						}
					}
				} else if (SerializationUtils.isSerializableDataObject(f)) {
					byte[] objectBytes = c.getBlob(cIndex);
					if (objectBytes != null) {
						try {
							f.set(object, SerializationUtils.getSerializedObjectFromByteArray(objectBytes, fieldClass));
						} catch (Exception e) {
							Log.w(logTag, "Error parsing " + fieldClass.getSimpleName() + " from " + f + ": " + e);
						}
					}
				}
			}
		}
		long diskTimeMs = System.currentTimeMillis() - start;
		Log.v(logTag, "getFromCursor " + cls.getSimpleName() + " in " + diskTimeMs + "ms");
		return object;
	}
	
	/**
	 * Every exception is logged and swallowed, so a failure part way through returns whatever
	 * values were already added.
	 */
	public static ContentValues getContentValues(Object object) {
		Class<?> cls = object.getClass();
		ContentValues values = new ContentValues();
		try {
			getContentValuesFromFields(object, cls, values);
			getContentValuesFromMethods(object, cls, values);
		} catch (Exception e) {
			Logger.ex(e);
		}
		return values;
	}
	
	
	/**
	 * @param object The object with Annotated methods returning DbValues
	 * @param cls The class whose declared methods are inspected
	 * @param values The values to append info to
	 */
	protected static void getContentValuesFromMethods(Object object, Class<?> cls, ContentValues values) throws Exception {
		for (Method m : cls.getDeclaredMethods()) {
			ColumnName a = m.getAnnotation(ColumnName.class);
			if (a != null) {
				m.setAccessible(true);
				// Annotated methods are invoked with no arguments, so they must take no
				// parameters.
				Object retVal = m.invoke(object);
				addToValues(values, a.value(), retVal);
			}
		}
		
		// getDeclaredMethods covers only this class, so the walk up the hierarchy is what picks up
		// inherited annotated methods.
		Class<?> superCls = cls.getSuperclass();
		if (superCls != null) {
			getContentValuesFromMethods(object, superCls, values);
		}
	}
	
	/**
	 * @param object The object with Annotated fields
	 * @param cls The class whose fields are inspected
	 * @param values The values to append info to
	 */
	protected static void getContentValuesFromFields(Object object, Class<?> cls, ContentValues values) {
		Field[] fields = getAllFields(null, cls);
		for (Field f : fields) {
			ColumnName a = f.getAnnotation(ColumnName.class);
			if (a != null) {
				Object value;
				f.setAccessible(true);
				try {
					if (SerializationUtils.isSerializableDataObject(f)) {
						if (f.get(object) != null) {
							value = SerializationUtils.getByteArrayOfSerializedObject(f.get(object));
						} else {
							value = null;
						}
					} else if (Date.class.isAssignableFrom(f.getType())) {
						value = DateUtils.getApiStringFromDate((Date) f.get(object));
					} else if (boolean.class.isAssignableFrom(f.getType())) {
						// Booleans are written as 1 or 0; on reading, only 1 becomes true.
						value = ((Boolean) f.get(object) ? 1 : 0);
					} else {
						value = f.get(object);
					}
					// Null values are left out rather than put as null, so an update built from
					// these values never clears a column.
					if (value != null) {
						addToValues(values, a.value(), value);
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					Log.d(logTag, " IllegalAccessException " + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(logTag, " EXCEPTION" + e.getMessage());
				}
			}
		}
		
		// getAllFields already returned superclass fields, so this call visits them again, and the
		// later put replaces the earlier value for the same key.
		Class<?> superCls = cls.getSuperclass();
		if (superCls != null) {
			getContentValuesFromFields(object, superCls, values);
		}
	}

	/**
	 * Hackish. Uses introspection to find the put(String, <ObjectType>) method.
	 * @param values
	 * @param key
	 * @param o
	 * @throws Exception
	 */
	protected static void addToValues(ContentValues values, String key, Object o) throws Exception {
		// The put overload is looked up by the value's runtime class, so boxed Integer, Long and
		// Boolean, String and byte[] match; any other type throws NoSuchMethodException.
		if (o != null && values != null) {
			// TODO - throws out non-serializable data objects. don't do that? or remove the @ColumnName off of them
			values.getClass().getMethod("put", String.class, o.getClass()).invoke(values, key, o);
		}
	}
	
	/**
	 * Pass null as arrs on the first call. Fields come out with the subclass's first, followed by
	 * each superclass's in turn.
	 */
	protected static Field[] getAllFields(Field[] arrs, Class<?> cls) {
		Field[] fields = ArrayUtils.append(arrs, cls.getDeclaredFields());
		if(cls.getSuperclass() != null) {
			return getAllFields(fields, cls.getSuperclass());
		}
		return fields;
	}
	
}
