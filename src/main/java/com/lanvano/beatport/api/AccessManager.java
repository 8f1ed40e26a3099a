package com.lanvano.beatport.api;

import com.lanvano.beatport.models.AccessConfig;

public interface AccessManager {
    /** Gets the access config of the app. */
    AccessConfig getAccessConfig();

    /** Whether the user is logged in. */
    boolean isLoggedIn();

    /** Revoke application access. */
    void revokeAccess();

    /**
     * Returns a boolean rather than throwing, so callers learn of a failed refresh from the result
     * alone.
     */
    boolean updateAccessToken();

    /**
     * Checked exception nested here so access failures share one type across implementations.
     */
    class AccessException extends Exception {
        public AccessException() {}
        public AccessException(String detailMessage) {
            super(detailMessage);
        }
        public AccessException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
        public AccessException(Throwable throwable) {
            super(throwable);
        }
    }
}
