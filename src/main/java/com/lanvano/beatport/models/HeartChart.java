/*
 * A SoundCollection subtype with no added state, so it goes through every sound collection path.
 */
package com.lanvano.beatport.models;

public class HeartChart extends SoundCollection {
}
