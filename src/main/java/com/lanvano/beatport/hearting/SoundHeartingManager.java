/*
 * Adapts the generic hearting base class to individual sounds. Unlike the artist, brand and label
 * managers, it keys objects by id. It builds a display name from the song and artist names and
 * routes heart changes to the sound endpoints of the NetworkManager. A static field set by the
 * constructor backs getInstance, which throws if no manager has been built.
 */
package com.lanvano.beatport.hearting;

import android.content.Context;

import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.hearting.Base.AbstractHeartManager;
import com.lanvano.beatport.hearting.Base.HeartManagerInterface;
import com.lanvano.beatport.models.Sound;

public class SoundHeartingManager extends AbstractHeartManager<Sound>{
    private static final String prefsName = "SOUNDS_HEARTS_SAVED_PREFS";

    public SoundHeartingManager(Context context, NetworkManager nm) {
        super(context, nm);
        registerInstance();
    }

    private void registerInstance() {
        instance = this;
    }

    public static HeartManagerInterface<Sound> getInstance() {
        if (instance == null) {
            // Throws instead of returning null when no manager has been constructed yet.
            throw new RuntimeException("This is not a real singleton, you must declare it somewhere!");
        }
        return instance;
    }

    @Override
    public String getSavePrefsName() {
        return prefsName;
    }

    @Override
    protected String getObjectKey(Sound obj) {
        // The id is returned as is, with no empty-string fallback as the URL has.
        return obj.id;
    }

    @Override
    protected String getObjectUrl(Sound obj) {
        return obj.url != null ? obj.url : "";
    }

    @Override
    protected boolean performUpdate(String key, boolean toHeart) {
        return toHeart ? mNetworkManager.heartSound(key) : mNetworkManager.unheartSound(key);
    }

    @Override
    protected int serverHeartCount(Sound obj) {
        return obj.heart_count;
    }

    @Override
    protected long serverModifiedTime(Sound obj) {
        return obj.modified != null ? obj.modified.getTime() : 0;
    }

    @Override
    protected Class getHeartObjectClass() {
        return Sound.class;
    }

    @Override
    protected String getObjectDisplayName(Sound obj) {
        // For example, a song name "Intro" and an artist string "Ana" give "Intro - Ana".
        return obj.getSongName() + " - " + obj.getArtistNamesString();
    }

    @Override
    public void heart(Sound waiting_to_pass) {
        // Delegates unchanged to the base implementation.
        super.heart(waiting_to_pass);
    }

    private static HeartManagerInterface<Sound> instance;
}
