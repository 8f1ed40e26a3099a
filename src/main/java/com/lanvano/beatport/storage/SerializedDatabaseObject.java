package com.lanvano.beatport.storage;

/**
 * Marker for objects that are serialized when stored in the database.
 */
public interface SerializedDatabaseObject {

}
