/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.lanvano.beatport.storage.exceptions;

public class InvalidDatabaseResponse extends RuntimeException {
    public InvalidDatabaseResponse(String msg) {
        super(msg);
    }
}
