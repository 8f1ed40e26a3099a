/*
 * Fan profile whose image is its display image, with hearted artist and sound totals formatted
 * through StringUtils.getCountString.
 */
package com.lanvano.beatport.models;

import com.google.gson.annotations.SerializedName;
import com.lanvano.beatport.utils.StringUtils;

public class Fan extends AbstractProfile {
	@SerializedName("hearted_artist_count")
	public int hearted_artist_count;
	@SerializedName("hearted_sound_count")
	public int hearted_sound_count;

	@Override
	public String getImageUrl() {
		return this.image;
	}

	public String getHeartedSoundCountString()
	{
		return StringUtils.getCountString(hearted_sound_count);
	}

	public String getHeartArtistCountString()
	{
		return StringUtils.getCountString(hearted_artist_count);
	}
}
