/*
 * Serializable value holding a single audio stream's URL as a string.
 */
package com.lanvano.beatport.models;

import java.io.Serializable;

public class AudioStream implements Serializable {
    public String url;
}
