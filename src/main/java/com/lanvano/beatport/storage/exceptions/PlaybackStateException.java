/*
 * Subclass of IllegalStateException carrying only a message, so existing IllegalStateException
 * handlers also catch it.
 */
package com.lanvano.beatport.storage.exceptions;

public class PlaybackStateException extends IllegalStateException {
    public PlaybackStateException(String msg) {
        super(msg);
    }
}
