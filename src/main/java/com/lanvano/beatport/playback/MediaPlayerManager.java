/*
 * Keeps up to 20 players keyed by sound id and prepares them ahead of playback. Construction sets
 * up the player factory and a three-thread pool, then prefetches the next, current and previous
 * tracks of the stored queue. Each prefetch runs on the pool and, under a shared lock, creates and
 * prepares a player for a sound id that is missing, or whose player is neither preparing nor
 * prepared. The cache is a LinkedHashMap that releases and drops its oldest entry once a put
 * pushes it past 20 entries.
 */
package com.lanvano.beatport.playback;

import android.content.Context;

import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.mediaplayer.MediaPlayerFactory;
import com.lanvano.beatport.playback.mediaplayer.MediaPlayerFactoryImp;
import com.lanvano.beatport.playback.mediaplayer.PlaybackInterface;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.utils.SharedPreferencesUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manages playback interfaces
 */
public class MediaPlayerManager{

    private static final int CACHE_SIZE = 20;

    Context context;
    NetworkManager networkManager;

    MediaPlayerFactory mediaPlayerFactory;
    /**
     * Keyed by sound id and capped at CACHE_SIZE by PlaybackInterfaceCache, which releases the
     * players it evicts.
     */
    Map<String, PlaybackInterface> interfaceCache = new PlaybackInterfaceCache(CACHE_SIZE);
    ExecutorService executor;
    /**
     * Guards the check-then-create steps in prefetch tasks and in clear, since up to three pool
     * threads can work on the cache at once.
     */
    Lock lock = new ReentrantLock();

    public MediaPlayerManager(Context context, NetworkManager networkManager) {
        this.context = context;
        this.networkManager = networkManager;
        initialize();
    }

    /**
     * Returns internal cache of players
     * @return cached map of interfaces
     */
    public Map<String, PlaybackInterface> getPlaybackInterfaces() {
        // Returns the cache field itself, so callers see and change the same map this manager
        // uses.
        return interfaceCache;
    }

    public void clear() {
        lock.lock();
        try {
            // Every player is released before the map is emptied, so no dropped player is left
            // holding its resources.
            for(PlaybackInterface playbackInterface : interfaceCache.values()) {
                playbackInterface.release();
            }
            interfaceCache.clear();
        } finally {
            lock.unlock();
        }
    }

    private void initialize() {
        mediaPlayerFactory = new MediaPlayerFactoryImp();
        executor = Executors.newFixedThreadPool(3);
        prefetchSongs();
    }

    public void prefetchSound(final Sound sound) {
        // The preference is read on each call, so turning prefetch off stops new work but does not
        // cancel tasks already queued.
        boolean prefetchEnabled = SharedPreferencesUtils.loadEnablePrefetchSounds(context);
        if (prefetchEnabled) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (sound != null && sound.id != null) {
                        lock.lock();
                        try {
                            // A sound id that is already cached is rebuilt only when its player is
                            // neither preparing nor prepared; a player in either state is kept as
                            // it is.
                            if (!interfaceCache.containsKey(sound.id)) {
                                PlaybackInterface interfaceEntry = mediaPlayerFactory.createBeatportMediaPlayer(context);
                                interfaceEntry.prepareSound(sound, networkManager, null);
                                interfaceCache.put(sound.id, interfaceEntry);
                            } else {
                                PlaybackInterface playbackInterface = interfaceCache.get(sound.id);
                                if (!playbackInterface.isPreparing() && !playbackInterface.isPrepared()) {
                                    playbackInterface.release();
                                    // Removing before the put moves the fresh player to the end of
                                    // the insertion order, which makes it the newest entry for
                                    // eviction.
                                    interfaceCache.remove(sound.id);
                                    PlaybackInterface interfaceEntry = mediaPlayerFactory.createBeatportMediaPlayer(context);
                                    interfaceEntry.prepareSound(sound, networkManager, null);
                                    interfaceCache.put(sound.id, interfaceEntry);
                                }
                            }
                        } finally {
                            lock.unlock();
                        }

                    }
                }
            });
        }
    }

    /**
     * Prepare next, current and previous songs
     */
    public void prefetchSongs() {
        String nextTrackId = BeatportDatabaseProvider.getNextTrackId(context);
        // With no next track, it falls back to the first track.
        if (nextTrackId == null) {
            nextTrackId = BeatportDatabaseProvider.getFirstTrackId(context);
        }
        prefetchTrack(nextTrackId);

        Sound currentTrack = BeatportDatabaseProvider.getCurrentTrack(context);
        prefetchSound(currentTrack);

        String previousTrackId = BeatportDatabaseProvider.getPreviousTrackId(context);
        // With no previous track, it falls back to the last track, so prefetching wraps around
        // both ends.
        if (previousTrackId == null) {
            previousTrackId = BeatportDatabaseProvider.getLastTrackId(context);
        }
        prefetchTrack(previousTrackId);
    }

    public void removeCache(String soundId) {
        interfaceCache.remove(soundId);
    }

    public PlaybackInterface getPlaybackInterface(String soundId) {
        return interfaceCache.get(soundId);
    }

    public boolean hasPlaybackInterface(String soundId) {
        return interfaceCache.containsKey(soundId);
    }

    private void prefetchTrack(String nextTrackId) {
        // Null ids, and ids with no stored track, are skipped without queueing any work.
        if (nextTrackId != null) {
            Sound nextTrack = BeatportDatabaseProvider.getTrackFromId(context, nextTrackId);
            if (nextTrack != null) {
                prefetchSound(nextTrack);
            }
        }
    }

    /**
     * Insertion-ordered map, so removeEldestEntry evicts the oldest inserted entry. That player is
     * released when it is evicted.
     */
    class PlaybackInterfaceCache extends LinkedHashMap {
        private final int maxEntries;

        public PlaybackInterfaceCache(final int maxEntries) {
            this.maxEntries = maxEntries;
        }

        @Override
        protected boolean removeEldestEntry(final Map.Entry eldest) {
            // Called after each put. Inserting a 21st distinct id makes the size 21, so the eldest
            // player is released and its entry removed, leaving 20.
            if (size() > this.maxEntries) {
                ((PlaybackInterface) eldest.getValue()).release();
                return true;
            }
            return false;
        }
    }



}
