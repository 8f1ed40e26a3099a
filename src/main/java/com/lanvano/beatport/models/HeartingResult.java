/*
 * Plain result fields of a heart toggle: hearted flag, object id, owner, content type and details.
 */
package com.lanvano.beatport.models;

public class HeartingResult {
    public int content_type;
    public String details;
    public boolean is_hearted;
    public String object_id;
    public String owner;
}
