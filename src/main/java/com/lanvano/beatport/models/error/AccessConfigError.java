/*
 * Plain holder for an error code and its description, filled by field name.
 */
package com.lanvano.beatport.models.error;

public class AccessConfigError {
    public String error;
    public String error_description;
}
