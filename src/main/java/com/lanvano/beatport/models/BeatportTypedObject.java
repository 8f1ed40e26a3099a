/*
 * Common base for API model objects: it requires an image URL, a key and a validity test, and
 * carries the country codes the object is restricted to.
 */
package com.lanvano.beatport.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public abstract class BeatportTypedObject implements Serializable
{
	public BeatportTypedObject(BeatportTypedObject copy)
	{
		this.validCountryCodes = copy.validCountryCodes;
	}
	public BeatportTypedObject() {}

	public abstract String getImageUrl();
	public abstract String getKey();
	public abstract boolean isValid();
	@Expose @SerializedName("valid_country_codes")
	protected List<String> validCountryCodes;

	public boolean isObjectValidInCountry(String countryCode)
	{
		// A null or empty list means no restriction, so any country code, even null, passes.
		return validCountryCodes == null || validCountryCodes.size() == 0 || validCountryCodes.contains(countryCode);
	}

	public List<String> getValidCountryCodes()
	{
		return validCountryCodes;
	}
}
