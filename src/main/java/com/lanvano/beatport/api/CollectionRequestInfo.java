/*
 * Holds the parameters of one collection request and is built only through its static factories.
 * An instance holds either count, page and a username, with "_me" marking the signed-in user, or a
 * single URL that callers use in place of those. No setters exist, so the values are fixed once
 * built.
 */
package com.lanvano.beatport.api;

/**
 * Stores info on a request for a collection.
 */
public class CollectionRequestInfo {

	private int count;
	private int page;
	private String username;

	// Url for the request; used instead of count, page, and username when set.
	private String url = null;

	private CollectionRequestInfo() {}

	public static CollectionRequestInfo createCollectionRequestInfoForMe(int count, int page) {
		CollectionRequestInfo requestInfo = new CollectionRequestInfo();
		requestInfo.count = count;
		requestInfo.page = page;
		requestInfo.username = "_me";
		return requestInfo;
	}

	public static CollectionRequestInfo createCollectionRequestInfo(int count, int page, String username) {
		CollectionRequestInfo requestInfo = new CollectionRequestInfo();
		requestInfo.count = count;
		requestInfo.page = page;
		requestInfo.username = username;
		return requestInfo;
	}

	public static CollectionRequestInfo createCollectionRequestInfo(String url) {
		CollectionRequestInfo requestInfo = new CollectionRequestInfo();
		// count and page stay 0 and username stays null on URL-built instances.
		requestInfo.url = url;
		return requestInfo;
	}

	public int getCount() {
		return count;
	}

	public int getPage() {
		return page;
	}

	public boolean hasUrl() {
		return url != null;
	}

	public String getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	public boolean isCurrentUser() {
		// Compares against the "_me" marker set by createCollectionRequestInfoForMe. username is
		// null on URL-built instances, so call this only on the other kinds.
		return username.equals("_me");
	}

}
