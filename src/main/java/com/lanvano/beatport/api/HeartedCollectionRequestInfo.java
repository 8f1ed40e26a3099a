/*
 * Holds the parameters of one collection request, built only through the three static factories
 * because the constructor is private. An object has one of two forms: the url form, where count
 * and page stay 0 and username stays null, or the paged form, where url stays null. hasUrl tells a
 * caller which form it holds.
 */
package com.lanvano.beatport.api;

public class HeartedCollectionRequestInfo {

    private String url = null;
    private int count;
    private int page;
    private String username;

    private HeartedCollectionRequestInfo() {
        //Do nothing
    }

    public static HeartedCollectionRequestInfo createCollectionRequestInfoForMe(int count, int page) {
        HeartedCollectionRequestInfo collectionRequestInfo = new HeartedCollectionRequestInfo();
        collectionRequestInfo.count = count;
        collectionRequestInfo.page = page;
        // The fixed username "_me" replaces a caller-supplied name; otherwise this is the same as
        // the three-argument factory.
        collectionRequestInfo.username = "_me";
        return collectionRequestInfo;
    }

    public static HeartedCollectionRequestInfo createCollectionRequestInfo(int count, int page, String username) {
        HeartedCollectionRequestInfo collectionRequestInfo = new HeartedCollectionRequestInfo();
        collectionRequestInfo.count = count;
        collectionRequestInfo.page = page;
        collectionRequestInfo.username = username;
        return collectionRequestInfo;
    }

    public static HeartedCollectionRequestInfo createCollectionRequestInfo(String url) {
        HeartedCollectionRequestInfo collectionRequestInfo = new HeartedCollectionRequestInfo();
        collectionRequestInfo.url = url;
        return collectionRequestInfo;
    }

    public int getCount() {
        return count;
    }

    public int getPage() {
        return page;
    }

    /**
     * False for every paged-form object, and also for a url-form object built with a null url.
     */
    public boolean hasUrl() {
        return url != null;
    }

    public String getUrl () {
        return url;
    }

    public String getUsername() {
        return username;
    }
}
