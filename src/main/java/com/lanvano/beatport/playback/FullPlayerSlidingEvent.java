/*
 * Immutable event carrying one OPEN or CLOSE type, fixed at construction.
 */
package com.lanvano.beatport.playback;

public class FullPlayerSlidingEvent {

    public enum Type {OPEN, CLOSE}

    public final Type type;

    public FullPlayerSlidingEvent(Type type) {
        this.type = type;
    }

}
