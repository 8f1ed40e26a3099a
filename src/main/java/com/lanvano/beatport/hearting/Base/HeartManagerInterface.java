package com.lanvano.beatport.hearting.Base;

import com.lanvano.beatport.models.collections.HeartStatusCollection;

/**
 * every Heart Manager shares these contracts
 */
public interface HeartManagerInterface<T> {

    /**
     * marks the object as hearted
     *
     * @param object the object to heart
     */
    void heart(T object);

    /**
     * marks the object as not hearted
     *
     * @param object the object to unheart
     */
    void unheart(T object);

    /**
     * Syncs with the server on the calling thread and returns when done.
     */
    void syncWithServerBlocking();

    /**
     * Queues the sync on a background executor and returns at once.
     */
    void syncWithServerAsync();

    /**
     * @return true if is hearted
     */
    boolean isHearted(T object);

    /**
     * the number of hearts this object has
     */
    int getHeartCount(T object);

    /**
     * @param heartedOnly should only include the items that are hearted if true
     */
    HeartStatusCollection getSortedHeartStatusCollection(boolean heartedOnly);

    /**
     * @return the number of hearted items
     */
    int getHeartCount();

    /**
     * The listener gets the current state right away and after each change; implementations may
     * hold it only weakly, so callers keep their own reference.
     */
    void subscribe(SubscriptionListener subscriptionListener, T object);

    void unsubscribe(SubscriptionListener subscriptionListener, T object);

    public static interface SubscriptionListener {
        /**
         * Called with the current hearted state of the subscribed object.
         */
        void onSubscriptionChanged(boolean is_hearted);
    }
}
