/*
 * Groups a preview stream and a full-length stream, both serializable and marked as a serialized
 * database object.
 */
package com.lanvano.beatport.models;

import com.lanvano.beatport.storage.SerializedDatabaseObject;

import java.io.Serializable;

public class AudioStreams implements Serializable, SerializedDatabaseObject {
    public AudioStream preview;
    public AudioStream full_length;
}
