/*
 * Wraps a bare identifier string as a typed object whose key is that string and which is valid
 * only when the string is non-null.
 */
package com.lanvano.beatport.models;

public class Id extends BeatportTypedObject
{
	public Id(String id)
	{
		this.id = id;
	}
	public String id;

	@Override
	public String getImageUrl()
	{
		return null;
	}

	@Override
	public boolean isValid()
	{
		return id != null;
	}

	@Override
	public String getKey()
	{
		return id;
	}
}
