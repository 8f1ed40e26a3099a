/*
 * Adapts the generic hearting base class to brands. It supplies the preferences name, key, URL,
 * heart count, modification time and display name, and sends heart changes to the brand endpoints
 * of the NetworkManager. The constructor publishes the new object through a static field that
 * getInstance reads. As a result, getInstance yields null before any construction and the most
 * recently built manager afterwards.
 */
package com.lanvano.beatport.hearting;

import android.content.Context;

import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.hearting.Base.AbstractHeartManager;
import com.lanvano.beatport.hearting.Base.HeartManagerInterface;
import com.lanvano.beatport.models.Brand;

public class BrandHeartingManager extends AbstractHeartManager<Brand> {
    private static final String prefsName = "BRAND_HEARTS_SAVED_PREFS";

    public BrandHeartingManager(Context context, NetworkManager nm) {
        super(context, nm);
        registerInstance();
    }

    private void registerInstance() {
        instance = this;
    }

    @Override
    public String getSavePrefsName() {
        return prefsName;
    }

    @Override
    protected String getObjectKey(Brand obj) {
        return obj.username != null ? obj.username : "";
    }

    @Override
    protected String getObjectUrl(Brand obj) {
        return obj.url != null ? obj.url : "";
    }

    @Override
    protected boolean performUpdate(String key, boolean toHeart) {
        // Returns the result of the brand heart or unheart call unchanged.
        return toHeart ? mNetworkManager.heartBrand(key) : mNetworkManager.unheartBrand(key);
    }

    @Override
    protected int serverHeartCount(Brand obj) {
        return obj.heart_count;
    }

    @Override
    protected long serverModifiedTime(Brand obj) {
        // An absent modification time is reported as 0 instead of failing on the null.
        return obj.modified != null ? obj.modified.getTime() : 0;
    }

    @Override
    protected Class getHeartObjectClass() {
        return Brand.class;
    }

    @Override
    protected String getObjectDisplayName(Brand obj) {
        return obj.getDisplayName();
    }

    public static HeartManagerInterface<Brand> getInstance() {
        return BrandHeartingManager.instance;
    }

    private static HeartManagerInterface instance;
}
