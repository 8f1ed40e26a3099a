/*
 * Shared base for profiles holding the editable fields, null-safe equality checks and a URL-based
 * kind test. The concrete kind (fan, label, artist, brand) is inferred from a path segment in url,
 * both for the is* checks and for createStubProfile, which builds a partial profile from an Owner.
 * getBodyMap and trimData prepare edits for sending, and isFullObject tells complete records from
 * stubs by whether both timestamps are present.
 */
package com.lanvano.beatport.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanvano.beatport.models.collections.Owner;
import com.lanvano.beatport.storage.SerializedDatabaseObject;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public abstract class AbstractProfile extends BeatportTypedObject
		implements Stubbable, SerializedDatabaseObject, Serializable
{
	public String biography;
	public Date created;
	public String display_location;
	public String display_name;
	public String id;
	public String image;
	public File imageData;
	@Expose @SerializedName("is_curator")
	public boolean isCurator;
	public Date modified;
	public String pro_id;
	public String pro_url;
	public String url;
	public String username;
	/**
	 * needsSync is read by neither getBodyMap nor either equality method, so flipping it never
	 * counts as a profile change.
	 */
	public boolean needsSync = false;

	@Override
	public boolean isValid()
	{
		return id != null;
	}

	/**
	 * Builds the request body for a profile edit, adding only non-null fields; an empty map means
	 * nothing was set. The "image" entry carries the local File in imageData, not the image URL
	 * string.
	 */
	public HashMap<String, Object> getBodyMap()
	{
		HashMap<String, Object> map = new HashMap<>();
		if (display_name != null)
		{
			map.put("display_name", display_name);
		}
		if (display_location != null)
		{
			map.put("display_location", display_location);
		}
		if (biography != null)
		{
			map.put("biography", biography);
		}
		if (imageData != null) {
			map.put("image", imageData);
		}
		return map;
	}

	/**
	 * Strips surrounding whitespace in place; an all-blank value becomes the empty string rather
	 * than null, so getBodyMap still includes it.
	 */
	public void trimData() {
		if (biography != null) {
			biography = biography.trim();
		}
		if (display_name != null) {
			display_name = display_name.trim();
		}
		if (display_location != null) {
			display_location = display_location.trim();
		}
	}

	/**
	 * Returns true when the profiles match on the user-visible fields, skipping created and
	 * modified, so a refreshed timestamp alone does not count as a change.
	 */
	public boolean matchesEditableFields(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AbstractProfile that = (AbstractProfile)o;

		if (biography != null ? !biography.equals(that.biography) : that.biography != null) return false;
		if (display_location != null ? !display_location.equals(that.display_location) : that.display_location != null)
			return false;
		if (display_name != null ? !display_name.equals(that.display_name) : that.display_name != null) return false;
		if (id != null ? !id.equals(that.id) : that.id != null) return false;
		if (image != null ? !image.equals(that.image) : that.image != null) return false;
		if (imageData != null ? !imageData.equals(that.imageData) : that.imageData != null) return false;
		if (pro_id != null ? !pro_id.equals(that.pro_id) : that.pro_id != null) return false;
		if (pro_url != null ? !pro_url.equals(that.pro_url) : that.pro_url != null) return false;
		if (url != null ? !url.equals(that.url) : that.url != null) return false;
		if (username != null ? !username.equals(that.username) : that.username != null) return false;
		return isCurator == that.isCurator;
	}

	/**
	 * Same null-safe field comparison as matchesEditableFields plus created and modified, and only
	 * objects of the exact same runtime class can be equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AbstractProfile that = (AbstractProfile)o;

		if (biography != null ? !biography.equals(that.biography) : that.biography != null) return false;
		if (created != null ? !created.equals(that.created) : that.created != null) return false;
		if (display_location != null ? !display_location.equals(that.display_location) : that.display_location != null)
			return false;
		if (display_name != null ? !display_name.equals(that.display_name) : that.display_name != null) return false;
		if (id != null ? !id.equals(that.id) : that.id != null) return false;
		if (image != null ? !image.equals(that.image) : that.image != null) return false;
		if (imageData != null ? !imageData.equals(that.imageData) : that.imageData != null) return false;
		if (modified != null ? !modified.equals(that.modified) : that.modified != null) return false;
		if (pro_id != null ? !pro_id.equals(that.pro_id) : that.pro_id != null) return false;
		if (pro_url != null ? !pro_url.equals(that.pro_url) : that.pro_url != null) return false;
		if (url != null ? !url.equals(that.url) : that.url != null) return false;
		if (username != null ? !username.equals(that.username) : that.username != null) return false;
		return isCurator == that.isCurator;
	}

	/**
	 * These four checks depend only on url and throw a NullPointerException if url is null,
	 * because classForUrl calls contains on it.
	 */
	public boolean isFan() {
		return classForUrl(url) == Fan.class;
	}

	public boolean isLabel() {
		return classForUrl(url) == Label.class;
	}

	public boolean isArtist() {
		return classForUrl(url) == Artist.class;
	}

	public boolean isBrand() {
		return classForUrl(url) == Brand.class;
	}

	@Override
	public String getKey()
	{
		return username;
	}

	public String getDisplayName()
	{
		// Falls back to username when display_name is null or empty, e.g. display_name "" and
		// username "dj1" gives "dj1".
		return display_name != null && !display_name.isEmpty() ? display_name : username;
	}

	@Override
	public boolean isFullObject() {
		return modified != null && created != null;
	}

	/**
	 * Tests segments in a fixed order and returns the first match, so a URL containing both
	 * "fans/" and "artists/" maps to Fan; a URL with none of them maps to UnknownProfile.
	 */
	private static Class<? extends AbstractProfile> classForUrl(@NonNull String url) {
		return url.contains("fans/") ? Fan.class : url.contains("labels/") ? Label.class : url.contains("artists/") ? Artist.class : url.contains("brands/") ? Brand.class : UnknownProfile.class;
	}

	/**
	 * Instantiates, by reflection, the class chosen from the owner's profile URL, then copies only
	 * url, display name, username and image. created and modified stay null, so isFullObject
	 * reports the result as a stub. When the URL matches no known segment, UnknownProfile is
	 * abstract, newInstance throws InstantiationException, and null is returned.
	 */
	@Nullable
	public static AbstractProfile createStubProfile(Owner owner)
	{
		try
		{
			AbstractProfile res = classForUrl(owner.getProfileUrl()).newInstance();
			res.url = owner.getProfileUrl();
			res.display_name = owner.getDisplayName();
			res.username = owner.getUsername();
			res.image = owner.getImage();
			return res;
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Abstract with a private constructor, so it can never be instantiated; it only marks an
	 * unrecognised profile URL.
	 */
	static abstract class UnknownProfile extends AbstractProfile {
		private UnknownProfile() {}
	}
}
