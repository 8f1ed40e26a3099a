/*
 * Adapts the generic hearting base class to playlists, represented as SoundCollection objects. The
 * key comes from the collection itself, while the URL, title, heart count and modification time
 * come from its metadata. Heart changes go to the playlist endpoints of the NetworkManager. The
 * constructor records the instance in a static field, and getInstance refuses to run before that
 * has happened.
 */
package com.lanvano.beatport.hearting;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.hearting.Base.AbstractHeartManager;
import com.lanvano.beatport.hearting.Base.HeartManagerInterface;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.models.collections.metadata.ListMetadata;

public class PlaylistHeartingManager extends AbstractHeartManager<SoundCollection> {
    private static final String prefsName = "PLAYLISTS_HEARTS_SAVED_PREFS";

    public PlaylistHeartingManager(BeatportApplication application, NetworkManager networkManager) {
        super(application, networkManager);
        registerInstance();
    }

    private void registerInstance() {
        instance = this;
    }

    public static HeartManagerInterface<SoundCollection> getInstance() {
        if (instance == null) {
           // Fails with an exception instead of returning null when no manager has been
           // constructed yet.
           throw new RuntimeException("This is not a real singleton, you must declare it somewhere!");
        }
        return instance;
    }

    @Override
    public String getSavePrefsName() {
        return prefsName;
    }

    @Override
    protected String getObjectKey(SoundCollection autoHeartable) {
        return autoHeartable.getKey();
    }

    @Override
    protected String getObjectUrl(SoundCollection autoHeartable) {
        return autoHeartable.getMetadata().url;
    }

    @Override
    protected boolean performUpdate(String objectKey, boolean toHeart) {
        return toHeart ? mNetworkManager.heartPlaylist(objectKey) :
                mNetworkManager.unheartPlaylist(objectKey);
    }

    @Override
    protected int serverHeartCount(SoundCollection autoHeartable) {
        // Only ListMetadata carries a heart count, so any other metadata kind reports 0.
        return autoHeartable.getMetadata() instanceof ListMetadata ?
                ((ListMetadata)autoHeartable.getMetadata()).heartCount : 0;
    }

    @Override
    protected long serverModifiedTime(SoundCollection autoHeartable) {
        // Non-list metadata has no modification time here and reports 0.
        return autoHeartable.getMetadata() instanceof ListMetadata ?
                ((ListMetadata)autoHeartable.getMetadata()).modified.getTime() : 0;
    }

    @Override
    protected Class<SoundCollection> getHeartObjectClass() {
        // An unchecked cast through Class<?> makes the value match the declared
        // Class<SoundCollection> return type.
        Class<SoundCollection> clazz = (Class<SoundCollection>) (Class<?>) SoundCollection.class;
        return clazz;
    }

    @Override
    protected String getObjectDisplayName(SoundCollection waitingToPass) {
        // The title is resolved with the Context held by the base class.
        return waitingToPass.getMetadata().getTitle(mContext);
    }

    private static HeartManagerInterface<SoundCollection> instance;
}
