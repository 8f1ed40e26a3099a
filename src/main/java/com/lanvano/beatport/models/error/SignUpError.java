/*
 * Per-field string arrays for username, email and password, plus one detail string.
 */
package com.lanvano.beatport.models.error;

public class SignUpError {
    public String[] username;
    public String[] email;
    public String[] password;
    public String detail;
}
