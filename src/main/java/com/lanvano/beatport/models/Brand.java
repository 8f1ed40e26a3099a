/*
 * Brand profile with promotional, social and event link fields from the API. The banner serves as
 * the main image and the inherited image as the icon. Heart state and count come from
 * BrandHeartingManager rather than heart_count, while the hearted artist and sound totals are
 * formatted straight from the stored counts.
 */
package com.lanvano.beatport.models;

import com.google.gson.annotations.SerializedName;
import com.lanvano.beatport.hearting.BrandHeartingManager;
import com.lanvano.beatport.utils.StringUtils;

public class Brand extends AbstractProfile {
	@SerializedName("banner")
	public String banner;
	@SerializedName("heart_count")
	public int heart_count;
	@SerializedName("hearted_artist_count")
	public int hearted_artist_count;
	@SerializedName("hearted_sound_count")
	public int hearted_sound_count;
	@SerializedName("instagram_url")
	public String instagram_url;
	@SerializedName("is_sponsored")
	public boolean is_sponsored;
	@SerializedName("list")
	public String list;
	@SerializedName("page_impression_tracker")
	public String page_impression_tracker;
	@SerializedName("past_events")
	public String past_events;
	@SerializedName("promotional_description")
	public String promotional_description;
	@SerializedName("promotional_image")
	public String promotional_image;
	@SerializedName("promotional_label")
	public String promotional_label;
	@SerializedName("promotional_title")
	public String promotional_title;
	@SerializedName("promotional_url")
	public String promotional_url;
	@SerializedName("promotional_video_url")
	public String promotional_video_url;
	@SerializedName("twitter_url")
	public String twitter_url;
	@SerializedName("upcoming_events")
	public String upcoming_events;
	@SerializedName("website_url")
	public String website_url;

	@Override
	public String getImageUrl() {
		// Returns banner rather than the inherited image; getIconImageUrl returns image instead.
		return this.banner;
	}

	public String getIconImageUrl()
	{
		return image;
	}

	public boolean getIsHearted()
	{
		return BrandHeartingManager.getInstance().isHearted(this);
	}

	public String getHeartCountString()
	{
		return StringUtils.getCountString(BrandHeartingManager.getInstance().getHeartCount(this));
	}

	public String getHeartedSoundCountString()
	{
		return StringUtils.getCountString(hearted_sound_count);
	}

	public String getHeartedArtistCountString()
	{
		return StringUtils.getCountString(hearted_artist_count);
	}
}
