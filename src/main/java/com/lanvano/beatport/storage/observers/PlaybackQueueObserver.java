/*
 * Relays playback-queue change notifications to subscribed listeners on the UI thread. The
 * observer gets its own HandlerThread, and each onChange posts one runnable that calls every
 * listener's onChange(boolean) with the received selfChange flag. Listeners are weak keys, so an
 * unreferenced listener drops out without unsubscribe.
 */
package com.lanvano.beatport.storage.observers;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.lanvano.beatport.utils.ThreadUtils;

import java.util.WeakHashMap;

/**
 * Observes changes to the playback queue and forwards them to listeners on the UI thread.
 */
public class PlaybackQueueObserver extends ContentObserver {

    /**
     * Starts a new HandlerThread on each call; its looper keeps running to deliver the observer's
     * callbacks.
     */
    public static Handler createObserverHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    private Context context;

    private WeakHashMap<PlaybackQueueListener, Object> listeners = new WeakHashMap<>();

    public PlaybackQueueObserver(Context context) {
        super(createObserverHandler("PlaybackQueueObserver"));
        this.context = context;
    }

    @Override
    public void onChange(final boolean selfChange) {
        super.onChange(selfChange);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (PlaybackQueueListener listener : listeners.keySet()) {
                    listener.onChange(selfChange);
                }
            }
        });
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // The platform's default passes this on to onChange(boolean), so notifications that carry
        // a URI still reach listeners through that path.
        super.onChange(selfChange, uri);
    }

    public void subscribe(PlaybackQueueListener listener) {
        listeners.put(listener, null);
    }

    public void unsubscribe(PlaybackQueueListener listener) {
        listeners.remove(listener);
    }

    public interface PlaybackQueueListener {
        void onChange(boolean selfChange);
        void onChange(boolean selfChange, Uri uri);
    }
}
