/*
 * Immutable event carrying an audio session id, where -1 marks an invalid event created by
 * createInvalidEvent and reported by isInvalid.
 */
package com.lanvano.beatport.playback;

public class SessionIdEvent {

    private static final int INVALID_ID = -1;

    public final int sessionId;

    public SessionIdEvent(int sessionId) {
        this.sessionId = sessionId;
    }
    
    public static SessionIdEvent createInvalidEvent() {
        return new SessionIdEvent(INVALID_ID);
    }

    public boolean isInvalid() {
        return sessionId == INVALID_ID;
    }
}
