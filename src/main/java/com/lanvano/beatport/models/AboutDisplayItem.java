/*
 * Builds rows for an about screen: each static factory fills a different subset of the public
 * fields and tags the item with a Type. isValid treats any item whose type is set as usable, so
 * callers branch on type to know whether url, intent or the image fields are meaningful. getKey
 * always returns null, so these items carry no identity for keyed lookups.
 */
package com.lanvano.beatport.models;

import android.content.Intent;

public class AboutDisplayItem extends BeatportTypedObject
{
	public enum Type
	{
		LINK,
		LOCAL_EXPANSION_ITEM,
		LOCAL_LINK,
		BRAND_PROFILE_LINK
	}

	public String imageUrl;
	public String bannerImageUrl;
	public String displayTitle;
	public String displayString;
	public String url;
	public Type type;
	public Intent intent;

	public static AboutDisplayItem createLink(String url, String displayString)
	{
		AboutDisplayItem aboutDisplayItem = new AboutDisplayItem(displayString);
		aboutDisplayItem.url = url;
		aboutDisplayItem.type = Type.LINK;
		return aboutDisplayItem;
	}

	public static AboutDisplayItem createLocalExpansion(String title, String imageUrl, String bannerImageUrl)
	{
		AboutDisplayItem aboutDisplayItem = new AboutDisplayItem(title);
		aboutDisplayItem.imageUrl = imageUrl;
		aboutDisplayItem.bannerImageUrl = bannerImageUrl;
		aboutDisplayItem.type = Type.LOCAL_EXPANSION_ITEM;
		return aboutDisplayItem;
	}

	public static AboutDisplayItem createLocalLink(String displayString, String imageUrl, Intent intent)
	{
		AboutDisplayItem aboutDisplayItem = new AboutDisplayItem(displayString);
		aboutDisplayItem.imageUrl = imageUrl;
		aboutDisplayItem.intent = intent;
		aboutDisplayItem.type = Type.LOCAL_LINK;
		return aboutDisplayItem;
	}

	public static AboutDisplayItem createBrandProfileLink(String url, String title, String titleImageUrl, String iconImageUrl)
	{
		// The two-argument constructor stores title in displayTitle and titleImageUrl in
		// displayString, while iconImageUrl goes to imageUrl and is what getImageUrl returns.
		AboutDisplayItem aboutDisplayItem = new AboutDisplayItem(title, titleImageUrl);
		aboutDisplayItem.url = url;
		aboutDisplayItem.imageUrl = iconImageUrl;
		aboutDisplayItem.type = Type.BRAND_PROFILE_LINK;
		return aboutDisplayItem;
	}

	private AboutDisplayItem(String displayTitle, String titleImageUrl)
	{
		this.displayTitle = displayTitle;
		this.displayString = titleImageUrl;
	}

	private AboutDisplayItem(String displayString)
	{
		this.displayString = displayString;
	}

	@Override
	public String getImageUrl()
	{
		return imageUrl;
	}

	@Override
	public boolean isValid()
	{
		// Every item built through the factories passes, since each one sets type.
		return type != null;
	}

	@Override
	public String getKey()
	{
		return null;
	}
}
