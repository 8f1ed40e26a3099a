/*
 * Adapts the generic hearting base class to labels, keyed by username. It supplies the preferences
 * name, URL, heart count, modification time and display name, and routes heart changes to the
 * label endpoints of the NetworkManager. Each construction overwrites a static field, and
 * getInstance returns that field, which is null until the first constructor runs.
 */
package com.lanvano.beatport.hearting;

import android.content.Context;

import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.hearting.Base.AbstractHeartManager;
import com.lanvano.beatport.hearting.Base.HeartManagerInterface;
import com.lanvano.beatport.models.Label;

public class LabelHeartingManager extends AbstractHeartManager<Label> {
    /**
     * Returned by getSavePrefsName, and different from the names used by the artist, brand,
     * playlist and sound managers.
     */
    private static final String prefsName = "LABELS_HEARTS_SAVED_PREFS";

    public LabelHeartingManager(Context context, NetworkManager nm) {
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
    protected String getObjectKey(Label obj) {
        // A null username maps to an empty string rather than a null key.
        return obj.username != null ? obj.username : "";
    }

    @Override
    protected String getObjectUrl(Label obj) {
        return obj.url != null ? obj.url : "";
    }

    @Override
    protected boolean performUpdate(String key, boolean toHeart) {
        return toHeart ? mNetworkManager.heartLabel(key) : mNetworkManager.unheartLabel(key);
    }

    @Override
    protected int serverHeartCount(Label obj) {
        return obj.heart_count;
    }

    @Override
    protected long serverModifiedTime(Label obj) {
        return obj.modified != null ? obj.modified.getTime() : 0;
    }

    @Override
    protected Class getHeartObjectClass() {
        return Label.class;
    }

    @Override
    protected String getObjectDisplayName(Label obj) {
        return obj.getDisplayName();
    }

    public static HeartManagerInterface<Label> getInstance() {
        return LabelHeartingManager.instance;
    }

    private static HeartManagerInterface<Label> instance;
}
