/*
 * Music genre with display metadata and a list endpoint, plus a synthetic all-genres entry for the
 * music home page.
 */
package com.lanvano.beatport.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lanvano.beatport.R;
import com.lanvano.beatport.api.BeatportApi;
import com.lanvano.beatport.storage.SerializedDatabaseObject;

public class Genre extends BeatportTypedObject implements SerializedDatabaseObject
{
	@SerializedName("color")
	public String color;
	@SerializedName("description")
	public String description;
	@SerializedName("id")
	public String id;
	@SerializedName("image")
	public String image;
	@SerializedName("list")
	public String list;
	@SerializedName("name")
	public String name;
	@SerializedName("short_description")
	public String shortDescription;
	@SerializedName("url")
	public String url;

	@Override
	public String getImageUrl()
	{
		return image;
	}

	@Override
	public boolean isValid()
	{
		return id != null && name != null;
	}

	@Override
	public String getKey()
	{
		return id;
	}

	public String getActionbarTitle(Context context)
	{
		// The synthetic genre from getHomepageGenre carries the localised all-genres name, so this
		// swaps in the music header text for it; every other genre shows its own name.
		if(name != null && name.equals(context.getResources().getString(R.string.All_Genres))) {
			return context.getResources().getString(R.string.music_header_text);
		} else {
			return name;
		}
	}

	/**
	 * Built without an id, so isValid returns false and getKey returns null; only name and list
	 * are set.
	 */
	public static Genre getHomepageGenre(Context context)
	{
		Genre genre = new Genre();
		genre.name = context.getResources().getString(R.string.All_Genres);
		genre.list = BeatportApi.Endpoints.getMusicLandingPage(context);
		return genre;
	}
}
