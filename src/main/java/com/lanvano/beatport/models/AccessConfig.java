/*
 * Holds tokens parsed from an auth response and turns the relative expires_in seconds into an
 * absolute epoch-millisecond deadline. setup must run after the fields are filled, or getExpiresAt
 * stays 0.
 */
package com.lanvano.beatport.models;

import java.io.Serializable;

public class AccessConfig implements Serializable {
    public String access_token;
    public String refresh_token;
    public String expires_in;
    public long mExpiresAt;

    public long getExpiresAt(){
        return mExpiresAt;
    }

    public void setup(){
        if (expires_in != null) {
            // Example: expires_in "3600" gives now plus 3,600,000 ms; a non-numeric value throws
            // NumberFormatException.
            mExpiresAt = System.currentTimeMillis() + (Integer.parseInt(expires_in)*1000);
        }
    }

    @Override
    public String toString() {
        return "AccessConfig{" +
                "access_token='" + access_token + '\'' +
                ", refresh_token='" + refresh_token + '\'' +
                ", expires_in='" + expires_in + '\'' +
                ", mExpiresAt=" + mExpiresAt +
                '}';
    }

    public static AccessConfig createDummyAccessConfig(String username) {
        AccessConfig config = new AccessConfig();
        config.access_token = "dummy_access_token";
        config.setup();
        return config;
    }

    public boolean isValid() {
        return !(access_token == null || access_token.isEmpty())
                && !(refresh_token == null || refresh_token.isEmpty())
                && !(expires_in == null || expires_in.isEmpty());
    }
}
