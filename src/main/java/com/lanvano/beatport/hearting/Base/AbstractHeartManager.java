/*
 * Keeps a local record of which objects the user has hearted, keyed by the subclass's object key,
 * and saves it as one map in shared preferences under getSavePrefsName(). heart and unheart change
 * the map at once, tell subscribed listeners on the main thread, then call the subclass's
 * performUpdate on a single background executor and save the map. A sync first pushes entries not
 * yet confirmed by the server, then pulls server changes made since a stored date and merges them
 * in. Connection and login events from the connection bus start an async sync. A login also
 * applies a heart that was tried while logged out.
 */
package com.lanvano.beatport.hearting.Base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.executors.ExecutorFactory;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.Heart;
import com.lanvano.beatport.models.ResourceInfo;
import com.lanvano.beatport.models.collections.HeartStatusCollection;
import com.lanvano.beatport.tripwire.TripwireActivity;
import com.lanvano.beatport.utils.ConnectionUtils;
import com.lanvano.beatport.utils.DateUtils;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.lanvano.beatport.utils.ThreadUtils;
import com.lanvano.beatport.utils.ToastUtils;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unused")
public abstract class AbstractHeartManager<T extends BeatportTypedObject> implements HeartManagerInterface<T> {

    /**
     * Gson type of the saved map, used by the constructor to read it back from shared preferences.
     */
    public static final Type TYPE = new TypeToken<Map<String, LocalHeartState>>() {
    }.getType();
    private static final String TAG = AbstractHeartManager.class.getSimpleName();
    /**
     * The sync date is stored under a second key, the prefs name plus this suffix, so "X" gives
     * "X-DATE".
     */
    private static final String DATE_SUFFIX = "-DATE";
    public final NetworkManager mNetworkManager;
    public final Context mContext;
    /**
     * Listeners per object key, held weakly so listeners that have been garbage-collected are
     * dropped by notifySubscribers. Each list is a CopyOnWriteArrayList, so entries can be removed
     * while it is being iterated.
     */
    private HashMap<String, CopyOnWriteArrayList<WeakReference<SubscriptionListener>>> subscriptionListeners = new HashMap<>();
    /**
     * This ConcurrentHashMap is always replaced in the constructor, either by a ConcurrentHashMap
     * copy of the loaded map or by an empty ConcurrentHashMap.
     */
    private Map<String, LocalHeartState> heartStates = new ConcurrentHashMap<>(16, 0.75F, 3);
    /**
     * One thread, so queued updates and sync tasks run in the order they were submitted;
     * deleteContent swaps in a new one.
     */
    private ExecutorService executor;
    private ConnectionStatusEventHandler connectionStatusHandler = new ConnectionStatusEventHandler();
    /**
     * Only the latest heart or unheart tried while logged out is kept; a newer attempt replaces
     * it, and onLoginEvent applies it.
     */
    private LocalHeartState pendingHeartState;

    /**
     * getSavePrefsName() is called here, before subclass field initialisers have run, so subclass
     * implementations must not rely on their own instance fields.
     */
    @SuppressWarnings("unchecked")
    private
    AbstractHeartManager(final Context context, final ExecutorService executor, NetworkManager networkManager) {
        this.mContext = context;
        this.executor = executor;
        this.mNetworkManager = networkManager;
        // The bus registration is posted, so it runs on the main thread some time after
        // construction, not during it.
        registerConnectionListener();
        heartStates = (Map<String, LocalHeartState>) SharedPreferencesUtils.loadObject(context, getSavePrefsName(), TYPE);
        if (heartStates != null) {
            // The loaded map is copied into a ConcurrentHashMap because the main thread and the
            // executor thread both read and write it.
            heartStates = new ConcurrentHashMap<>(heartStates);
            Log.d(TAG + getSavePrefsName(), "Loaded cache " + heartStates.size() + " items");
        } else {
            Log.d(TAG + getSavePrefsName(), "Empty cache");
            // Nothing was saved yet, so start from an empty map; the fallback is a
            // ConcurrentHashMap, as the map is shared between threads.
            heartStates = new ConcurrentHashMap<>();
        }
    }

    /**
     * Every instance made through this constructor gets its own single-thread executor.
     */
    public AbstractHeartManager(Context context, NetworkManager networkManager) {
        this(context, Executors.newSingleThreadExecutor(), networkManager);
    }

    private void registerConnectionListener() {
        // The post makes the registration happen on the main looper, whatever thread constructs
        // the manager.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConnectionUtils.getConnectionInfoBus().register(connectionStatusHandler);
            }
        });
    }

    // returns the class of the object sent from the server
    protected abstract Class<T> getHeartObjectClass();

    // returns a unique key for the object
    protected abstract String getObjectKey(T object);

    // an object name that is displayed in the UI
    protected abstract String getObjectDisplayName(T object);

    // the shared preferences name under which the heart states are saved
    public abstract String getSavePrefsName();

    // the heart count from the server
    protected abstract int serverHeartCount(T object);

    // the url of the object
    protected abstract String getObjectUrl(T object);

    // make a call that will sync outstanding hearting with the server
    // this method is run in a background thread so it can do blocking calls
    protected abstract boolean performUpdate(String key, boolean hearted);

    /**
     * the last time the object was modified on the server
     */
    protected abstract long serverModifiedTime(T object);

    /**
     * Derives the key so heart and unheart can notify with the object, while the sync path, which
     * has only keys, calls notifySubscribers directly.
     */
    private void notifyObjectChanged(T object) {
        String key = getObjectKey(object);
        notifySubscribers(key);
    }

    // pass a key so this method can be used on server pulls without object info
    // this method should be called so that any subscribers clients can be aware of the change and update the views that may display it
    private void notifySubscribers(final String objectKey) {
        // Each listener reads isHeartedByKey when its posted runnable runs, not when it is posted.
        // It therefore sees the state current at that moment.
        if (subscriptionListeners.containsKey(objectKey)) {
            CopyOnWriteArrayList<WeakReference<SubscriptionListener>> listeners = subscriptionListeners.get(objectKey);
            if (listeners != null && listeners.size() > 0) {
                for (WeakReference<SubscriptionListener> listenerWeakReference : listeners) {
                    final SubscriptionListener subscriptionListener = listenerWeakReference.get();
                    if (subscriptionListener != null) {
                        // run the notify in a runnable posted to the main thread so any consumers can do UI updates
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                subscriptionListener.onSubscriptionChanged(isHeartedByKey(objectKey));
                            }
                        });
                    } else {
                        // Clears out listeners whose referent has been collected. The loop walks a
                        // snapshot of the list, so removing here does not disturb it.
                        listeners.remove(listenerWeakReference);
                    }
                }
            }
        }
    }

    private Date loadSyncDate() {
        return SharedPreferencesUtils.loadDate(mContext, getSyncDatePrefsName());
    }

    private String getSyncDatePrefsName() {
        return getSavePrefsName() + DATE_SUFFIX;
    }

    /**
     * Same sync as the async version; the only difference is the executor, which here is
     * ExecutorFactory.CurrentThreadExecutor().
     */
    @Override
    public synchronized void syncWithServerBlocking() {
        syncWithServer(ExecutorFactory.CurrentThreadExecutor());
    }

    @Override
    public synchronized void syncWithServerAsync() {
        syncWithServer(executor);
    }

    /**
     * Pushes first, then pulls. With the single-thread executor, the push tasks are queued ahead
     * of the pull task, so they finish before the server state is fetched.
     */
    private synchronized void syncWithServer(final Executor executor) {
        // first sync the unsynced items in the current array
        if (BeatportApplication.getAccessManager().isLoggedIn()) {
            Log.d(TAG + getSavePrefsName(), "sync with server");
            // Only entries with syncedWithServer false are sent again; each push sets the flag
            // from performUpdate's result.
            for (String key : heartStates.keySet()) {
                final LocalHeartState item = heartStates.get(key);
                if (item != null && !item.syncedWithServer) {
                    syncHeart(key, item, executor);
                }
            }

            executor.execute(new Runnable() {
                @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
                @Override
                public void run() {
                    try {
                        // then get new/updated items since the last sync with the server
                        Date modifiedSinceDate = loadSyncDate();
                        Log.d(TAG + getSavePrefsName(), "Heart status " + (heartStates != null ? "local size " + heartStates.size() : ""));
                        // Asks for the current user's heart statuses of this subclass's object
                        // class changed since the stored date.
                        HeartStatusCollection heartStatusCollection = mNetworkManager.getHeartStatusCollection("_me", false, false, getHeartObjectClass(),
                                Integer.MAX_VALUE, 1, modifiedSinceDate);
                        Log.d(TAG + getSavePrefsName(), "Heart status collection from modified " + modifiedSinceDate + " updated from server collection size " + heartStatusCollection.getItems().size());
                        for (Heart heart : heartStatusCollection.getItems()) {
                            LocalHeartState localHeartState = heartStates.get(heart.getKey());
                            // A server heart replaces the local entry unless the local entry is
                            // already hearted and synced. A synced copy has heartCount
                            // NO_HEART_COUNT, so getHeartCount later refills it from the server.
                            if (heart.is_hearted) {
                                if (localHeartState == null || localHeartState.is_hearted != heart.is_hearted || !localHeartState.syncedWithServer) {
                                    LocalHeartState newHeartState = LocalHeartState.fromServer(heart);
                                    heartStates.put(heart.resource.key, newHeartState);
                                }
                            } else {
                                // A server unheart removes the local entry unless it is an unheart
                                // that is synced and was modified no earlier than this cutoff. An
                                // unsynced local heart is also dropped, so the server's state
                                // wins.
                                Date cutoffDate = DateUtils.getRelativeDate(10, -1);
                                if (localHeartState == null || localHeartState.is_hearted != heart.is_hearted || !localHeartState.syncedWithServer
                                        || localHeartState.modified.before(cutoffDate)) {
                                    heartStates.remove(heart.resource.key);
                                }
                            }
                            // Subscribers of every returned key are notified, even when the local
                            // entry was left unchanged.
                            notifySubscribers(heart.resource.key);
                        }

                        // The first returned item's modified date becomes the next sync's
                        // since-date. An empty result leaves the stored date as it was.
                        if (heartStatusCollection.getItems().size() > 0) {
                            SharedPreferencesUtils.saveDate(mContext, getSyncDatePrefsName(), heartStatusCollection.getItems().get(0).modified);
                        }
                        saveHeartStates();
                    } catch (IOException | NetworkException | AccessManager.AccessException exception) {
                        Log.w(TAG + getSavePrefsName(), "Exception syncing hearts " + exception.getMessage());
                    }
                }
            });
        } else {
            Log.d(TAG + getSavePrefsName(), "can not sync hearts with server because no one is logged in");
        }
    }

    @Override
    public void heart(final T object) {
        final String objectKey = getObjectKey(object);
        // The new count is worked out from the current state before it is replaced. For example, a
        // shown count of 4 becomes 5.
        final LocalHeartState heartState = LocalHeartState.fromLocal(objectKey, getObjectUrl(object), true, getHeartCount(object) + 1);
        if (BeatportApplication.getAccessManager().isLoggedIn()) {
            // Optimistic update: the map and views change before the server call. If performUpdate
            // returns false, the entry stays unsynced and the push step of the next sync retries
            // it.
            heartStates.put(objectKey, heartState);
            notifyObjectChanged(object);
            // run in another thread because we don't want to block the UI
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    heartState.syncedWithServer = performUpdate(objectKey, true);
                    saveHeartStates();
                }
            });
        } else {
            Log.d(TAG + getSavePrefsName(), "User attempted to heart while not logged in");
            // When logged out, the map is left alone; the state is only parked until onLoginEvent
            // applies it after login.
            TripwireActivity.openTripWireActivity(mContext);
            setPendingHeartState(heartState);
        }
    }

    @Override
    public void unheart(final T object) {
        final String objectKey = getObjectKey(object);
        // Mirrors heart with is_hearted false and the count lowered by one. The entry stays in the
        // map as an unheart and is not removed.
        final LocalHeartState heartState = LocalHeartState.fromLocal(objectKey, getObjectUrl(object), false, getHeartCount(object) - 1);
        if (BeatportApplication.getAccessManager().isLoggedIn()) {
            heartStates.put(objectKey, heartState);
            notifyObjectChanged(object);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    heartState.syncedWithServer = performUpdate(objectKey, false);
                    saveHeartStates();
                }
            });
        } else {
            Log.d(TAG + getSavePrefsName(), "User attempted to unheart while not logged in");
            TripwireActivity.openTripWireActivity(mContext);
            setPendingHeartState(heartState);
        }
    }

    /**
     * Writes the whole map each time; it is called after every background update and after each
     * pull.
     */
    private void saveHeartStates() {
        try {
            SharedPreferencesUtils.saveObject(mContext, getSavePrefsName(), heartStates);
        } catch (ConcurrentModificationException exception) {
            Log.d(TAG + getSavePrefsName(), "Concurrent modification of hearting state" + exception.getMessage() + " modification means that the state will be changed later.");
        }
    }

    /**
     * Sets the flag on the same object held in the map, so saveHeartStates persists the new flag.
     */
    private void syncHeart(final String key, final LocalHeartState item, Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG + getSavePrefsName(), "sync heart " + key);
                item.syncedWithServer = performUpdate(key, item.is_hearted);
                saveHeartStates();
            }
        });
    }

    private void setPendingHeartState(LocalHeartState pendingHeartState) {
        this.pendingHeartState = pendingHeartState;
    }

    @Override
    public boolean isHearted(T object) {
        String key = getObjectKey(object);
        return isHeartedByKey(key);
    }

    /**
     * A key with no entry counts as not hearted.
     */
    private boolean isHeartedByKey(String key) {
        LocalHeartState heartState = heartStates.get(key);
        return heartState != null && heartState.is_hearted;
    }

    protected LocalHeartState getHeartState(T object) {
        String key = getObjectKey(object);
        return heartStates.get(key);
    }

    /**
     * The local count wins only while it is newer than the server's copy. For example, a local
     * count of 5 modified at time 100 against a server count of 7 modified at 200 gives 7, which
     * is written into the entry but not saved here.
     */
    @Override
    public int getHeartCount(T object) {
        int serverHeartCount = serverHeartCount(object);
        long serverModifiedTime = serverModifiedTime(object);
        LocalHeartState heartState = getHeartState(object);
        if (heartState != null) {
            // Entries built by fromServer carry NO_HEART_COUNT, so their first read always takes
            // the server count.
            if (heartState.modified.getTime() < serverModifiedTime || heartState.heartCount == LocalHeartState.NO_HEART_COUNT) {
                heartState.heartCount = serverHeartCount;
            }
            return heartState.heartCount;
        }
        return serverHeartCount;
    }

    /**
     * @param heartedOnly should only include the items that are hearted if true
     * @return a collection of heart items sorted by modified date
     */
    @Override
    public HeartStatusCollection getSortedHeartStatusCollection(boolean heartedOnly) {
        // LocalHeartState extends Heart, so map values go straight into the list.
        List<Heart> heartStatuses = new ArrayList<>();
        if (heartedOnly) {
            for (LocalHeartState heartState : heartStates.values()) {
                if (heartState.is_hearted) {
                    heartStatuses.add(heartState);
                }
            }
        } else {
            heartStatuses.addAll(heartStates.values());
        }
        // Arguments are compared in reverse, so the newest modified date comes first.
        Collections.sort(heartStatuses, new Comparator<Heart>() {
            @Override
            public int compare(Heart heart, Heart heart2) {
                return compareByModified(heart, heart2);
            }

            public int compareByModified(Heart heart, Heart heart2) {
                return heart2.modified.compareTo(heart.modified);
            }
        });
        HeartStatusCollection statusCollection = new HeartStatusCollection();
        statusCollection.setItems(heartStatuses);
        return statusCollection;
    }

    /**
     * @return the number of hearted items
     */
    @Override
    public int getHeartCount() {
        // Unhearted entries can stay in the map after unheart, so only is_hearted entries are
        // counted.
        int hearts = 0;
        for (LocalHeartState heartState : heartStates.values()) {
            if (heartState.is_hearted) {
                hearts++;
            }
        }
        return hearts;
    }

    @Override
    public void subscribe(SubscriptionListener subscriptionListener, T object) {
        if (subscriptionListener != null && object != null) {
            String key = getObjectKey(object);
            CopyOnWriteArrayList<WeakReference<SubscriptionListener>> subscriptionListenerWeakReferences;
            if (subscriptionListeners.containsKey(key)) {
                subscriptionListenerWeakReferences = subscriptionListeners.get(key);
            } else {
                subscriptionListenerWeakReferences = new CopyOnWriteArrayList<>();
                subscriptionListeners.put(key, subscriptionListenerWeakReferences);
            }
            subscriptionListenerWeakReferences.add(new WeakReference<>(subscriptionListener));
            subscriptionListener.onSubscriptionChanged(isHearted(object));
        }
    }

    @Override
    public void unsubscribe(SubscriptionListener subscriptionListener, T object) {
        if (subscriptionListener != null && object != null) {
            String key = getObjectKey(object);
            if (subscriptionListeners.containsKey(key)) {
                CopyOnWriteArrayList<WeakReference<SubscriptionListener>> subscriptionListenerWeakReferences = subscriptionListeners.get(key);
                if (subscriptionListenerWeakReferences != null) {
                    for (WeakReference<SubscriptionListener> subscriptionListenerWeakReference : subscriptionListenerWeakReferences) {
                        SubscriptionListener listener = subscriptionListenerWeakReference.get();
                        if (listener == null || listener.equals(subscriptionListener)) {
                            subscriptionListenerWeakReferences.remove(subscriptionListenerWeakReference);
                        }
                    }
                    subscriptionListenerWeakReferences.remove(subscriptionListener);
                }
            }
        }
    }

    /**
     * Fetches the object from the url only to get its display name for the toast. The toast is
     * shown on the UI thread, and the one-off executor is shut down when its single task ends.
     */
    public void displayAnonHeartAsync(final String url) {
        final ExecutorService singularHeartExecutor = Executors.newSingleThreadExecutor();
        singularHeartExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    T serverItem = mNetworkManager.makeAbsoluteApiCall(url, getHeartObjectClass());
                    final String anonHeartMessage = mContext.getResources().getString(R.string.anonymous_heart_message, getObjectDisplayName(serverItem));
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.makeToast(anonHeartMessage, R.drawable.ic_heart_pink, mContext).show();
                        }
                    });
                } catch (AccessManager.AccessException | IOException | NetworkException e) {
                    e.printStackTrace();
                }
                singularHeartExecutor.shutdown();
            }
        });
    }

    /**
     * shutdownNow interrupts the running task and drops queued updates. The map, its saved copy
     * and the sync date are then cleared, so the next sync has no stored date.
     */
    public void deleteContent() {
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
        heartStates.clear();
        SharedPreferencesUtils.deleteObject(mContext, getSavePrefsName());
        SharedPreferencesUtils.clearDate(mContext, getSyncDatePrefsName());
    }

    /**
     * A Heart with two local additions: whether the server has confirmed it, and a cached heart
     * count.
     */
    public static class LocalHeartState extends Heart {

        /**
         * Marks that no local count is known, so getHeartCount takes the server's count.
         */
        public static final int NO_HEART_COUNT = -1;
        public boolean syncedWithServer;
        public int heartCount;

        /**
         * Server data is confirmed by definition, so the sync push step skips it.
         */
        public static LocalHeartState fromServer(Heart heart) {
            LocalHeartState heartState = new LocalHeartState(heart);
            heartState.syncedWithServer = true;
            heartState.heartCount = NO_HEART_COUNT;
            return heartState;
        }

        /**
         * Local changes start unconfirmed until performUpdate reports success.
         */
        public static LocalHeartState fromLocal(String key, String url, boolean isHearted, int heartCount) {
            LocalHeartState heartState = new LocalHeartState(key, url, isHearted);
            heartState.syncedWithServer = false;
            heartState.heartCount = heartCount;
            return heartState;
        }

        /**
         * Both dates are set to now; getHeartCount compares modified against the server's modified
         * time.
         */
        private LocalHeartState(String key, String url, boolean isHearted) {
            is_hearted = isHearted;
            created = new Date();
            modified = new Date();
            resource = new ResourceInfo();
            resource.key = key;
            resource.url = url;
        }

        /**
         * Copies the Heart fields and the sync flag; heartCount is not copied.
         */
        LocalHeartState(LocalHeartState heartState) {
            super(heartState);
            syncedWithServer = heartState.syncedWithServer;
        }

        private LocalHeartState(Heart heart) {
            super(heart);
        }
    }

    /**
     * Otto subscriber held in a field and registered with the connection bus. It is an inner
     * class, so it can reach the manager's map and pending state.
     */
    public class ConnectionStatusEventHandler {
        protected ConnectionStatusEventHandler() {
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void onConnectionStatusChangedEvent(ConnectionUtils.ConnectionStatusChangedEvent connectionStatusChangedEvent) {
            // Only a change to connected starts a sync; a change to disconnected does nothing.
            if (connectionStatusChangedEvent.connectionInfo.isConnected) {
                syncWithServerAsync();
            }
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void onLoginEvent(ConnectionUtils.LoginEvent loginEvent) {
            // The pending state was made by fromLocal, so it enters the map unsynced, and the sync
            // below pushes it to the server.
            if (BeatportApplication.getAccessManager().isLoggedIn() && pendingHeartState != null) {
                heartStates.put(pendingHeartState.getKey(), pendingHeartState);
                displayAnonHeartAsync(pendingHeartState.resource.url);
                pendingHeartState = null;
            }
            // Runs on every login event, whether or not a pending state was applied.
            syncWithServerAsync();
        }
    }
}
