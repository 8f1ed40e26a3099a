/*
 * Heart record for one resource; the copy constructor also carries over the inherited country
 * codes.
 */
package com.lanvano.beatport.models;

import java.util.Date;

public class Heart extends BeatportTypedObject
{
	public Date created;
	public Date modified;
	public boolean is_hearted;
	public ResourceInfo resource;

	public Heart() {}
	public Heart(Heart copy) {
		super(copy);
		this.created = copy.created;
		this.modified = copy.modified;
		this.is_hearted = copy.is_hearted;
		this.resource = copy.resource;
	}

	@Override
	public String getImageUrl()
	{
		return null;
	}

	@Override
	public boolean isValid()
	{
		return resource != null && resource.key != null;
	}

	@Override
	public String getKey()
	{
		// Assumes isValid() is true, since a null resource throws here.
		return resource.key;
	}
}
