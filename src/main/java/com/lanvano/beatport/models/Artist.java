/*
 * Artist profile with counts and link fields; its heart state and heart count come from
 * ArtistHeartingManager, not from the stored heart_count. Artists compare by username only, and
 * the Kryo form written here holds just display name, image and URL after a version number.
 */
package com.lanvano.beatport.models;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.annotations.SerializedName;
import com.lanvano.beatport.hearting.ArtistHeartingManager;
import com.lanvano.beatport.utils.StringUtils;

public class Artist extends AbstractProfile implements KryoSerializable {
	/**
	 * write emits this first, and read consumes it without inspecting it.
	 */
	static final int VERSION = 0;
	public String collection_url;
	@SerializedName("heart_count")
	public int heart_count;
	public boolean is_limited;
	public boolean is_on_tour;
	public String latest_mixes;
	public String latest_tracks;
	public String popular_tracks;
	public String related_artists;
	public String sounds;
	public int track_count;
	public String upcoming_events;
    public String website_url;

	@Override
	public String getImageUrl() {
		return image == null ? "" : image;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		} else if(o != null && this.getClass() == o.getClass()) {
			Artist artist = (Artist)o;
			// Two artists with the same username are equal even if every other field differs; two
			// null usernames also count as equal.
			return this.username != null?this.username.equals(artist.username):artist.username == null;
		} else {
			return false;
		}
	}

	public String getTracksCountString()
	{
		return StringUtils.getCountString(track_count);
	}

	public boolean getIsHearted()
	{
		return ArtistHeartingManager.getInstance().isHearted(this);
	}

	public String getHeartCountString()
	{
		return StringUtils.getCountString(ArtistHeartingManager.getInstance().getHeartCount(this));
	}
	@Override
	public void write(Kryo kryo, Output output) {
		output.writeShort(VERSION);
		output.writeString(display_name);
		output.writeString(image);
		output.writeString(url);
	}

	/**
	 * Fields must be read in exactly the order write emits them; every field other than these
	 * three is at its default after a round trip.
	 */
	@Override
	public void read(Kryo kryo, Input input) {
		input.readShort();
		display_name = input.readString();
		image = input.readString();
		url = input.readString();
	}
}
