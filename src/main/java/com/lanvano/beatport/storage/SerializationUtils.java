/*
 * Turns objects into bytes and back with Kryo, and decides which fields are stored in that
 * serialized form. Both conversion methods borrow a Kryo instance from a shared pool, run one
 * write or read through an in-memory stream, close the stream and hand the instance back, logging
 * how long the work took. The bytes carry the object's class, so reading them back needs no type
 * to rebuild the object.
 */
package com.lanvano.beatport.storage;

import android.support.annotation.NonNull;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.pool.KryoFactory;
import com.esotericsoftware.kryo.pool.KryoPool;
import com.lanvano.beatport.logging.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Collection;

public class SerializationUtils {

    private static final String logTag = SerializationUtils.class.getSimpleName();

    /**
     * Every pooled instance comes from here as a default Kryo, so bytes written with one instance
     * are read with the same configuration by any other.
     */
    static KryoFactory kryoFactory = new KryoFactory() {
        @Override
        public Kryo create() {
            return new Kryo();
        }
    };

    /**
     * Kryo instances are not for concurrent use, so each call borrows its own; soft references let
     * idle pooled instances be reclaimed under memory pressure.
     */
    static KryoPool kryoPool = new KryoPool.Builder(kryoFactory).softReferences().build();

    public static byte[] getByteArrayOfSerializedObject(Object object) {
        long startTime = System.currentTimeMillis();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Output output = new Output(byteArrayOutputStream);

        Kryo kryoSerialization = kryoPool.borrow();

        kryoSerialization.writeClassAndObject(output, object);
        // Closing flushes Output's buffer into the byte stream, so the array must be read only
        // after this or its last bytes would be missing.
        output.close();

        kryoPool.release(kryoSerialization);

        long duration = System.currentTimeMillis() - startTime;

        Log.v(logTag, "Serialized " + object.getClass().getSimpleName() + " in " +  duration + "ms");

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * clazz only names the type in the log; the object's real type comes from the class written in
     * the bytes, and the cast to T is unchecked, so a mismatch shows up as a ClassCastException
     * where the caller uses the result.
     */
    public static <T> T getSerializedObjectFromByteArray(@NonNull byte[] serializedObject, Class<?> clazz) {

        long startTime = System.currentTimeMillis();

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(serializedObject);
        Input bytesInput = new Input(byteArrayInputStream);

        Kryo kryo = kryoPool.borrow();
        Object deserializedObject = kryo.readClassAndObject(bytesInput);

        bytesInput.close();

        kryoPool.release(kryo);

        long duration = System.currentTimeMillis() - startTime;

        Log.v(logTag, "Deserialized " + clazz.getSimpleName() + " in " +  duration + "ms");


        return (T) deserializedObject;
    }

    /**
     * Whether the field's value is serialized for storage: collections, arrays and
     * {@link SerializedDatabaseObject}s.
     */
    public static boolean isSerializableDataObject(Field field) {
        // Example: a List or Set field and an int[] field return true, as does any field whose
        // type implements SerializedDatabaseObject; a String or long field returns false.
        boolean isSetClass = Collection.class.isAssignableFrom(field.getType());
        boolean isArrayClass = field.getType().isArray();
        boolean isSerializableClass = SerializedDatabaseObject.class.isAssignableFrom(field.getType());
        boolean shouldSerialize = isSerializableClass || isSetClass || isArrayClass;
        return shouldSerialize;
    }

}
