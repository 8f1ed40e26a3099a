/*
 * Adapts the generic hearting base class to artist accounts. It supplies the preferences name,
 * per-object key, URL, display name, server heart count and modification time, and sends heart and
 * unheart requests to the account endpoints of the NetworkManager. Constructing an instance also
 * stores it in a static field that getInstance reads. Until a constructor has run, getInstance
 * returns null, and each later construction replaces the stored manager.
 */
package com.lanvano.beatport.hearting;

import android.content.Context;

import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.hearting.Base.AbstractHeartManager;
import com.lanvano.beatport.hearting.Base.HeartManagerInterface;
import com.lanvano.beatport.models.Artist;

public class ArtistHeartingManager extends AbstractHeartManager<Artist> {
    private static final String prefsName = "ARTIST_HEARTS_SAVED_PREFS";

    public ArtistHeartingManager(Context context, NetworkManager nm) {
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
    protected String getObjectKey(Artist obj) {
        // A missing username becomes an empty string, so the key handed to the base class is never
        // null.
        return obj.username != null ? obj.username : "";
    }

    @Override
    protected String getObjectUrl(Artist obj) {
        return obj.url != null ? obj.url : "";
    }

    @Override
    protected boolean performUpdate(String key, boolean toHeart) {
        // Returns whatever the account heart or unheart call reports, without changing it.
        return toHeart ? mNetworkManager.heartAccount(key) : mNetworkManager.unheartAccount(key);
    }

    @Override
    protected int serverHeartCount(Artist obj) {
        return obj.heart_count;
    }

    @Override
    protected long serverModifiedTime(Artist obj) {
        return obj.modified != null ? obj.modified.getTime() : 0;
    }

    @Override
    protected Class getHeartObjectClass() {
        return Artist.class;
    }

    @Override
    protected String getObjectDisplayName(Artist obj) {
        return obj.getDisplayName();
    }

    public static HeartManagerInterface<Artist> getInstance() {
        return ArtistHeartingManager.instance;
    }

    private static HeartManagerInterface<Artist> instance;
}
