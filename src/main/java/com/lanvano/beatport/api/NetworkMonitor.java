/*
 * Counts requests in flight and tells bus subscribers whether any are running.
 */
package com.lanvano.beatport.api;

import android.os.Handler;
import android.os.Looper;

import com.lanvano.beatport.logging.Log;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class posts updates to the bus on whether requests are going on in the background.
 */
public class NetworkMonitor {
    private static final String TAG = NetworkMonitor.class.getSimpleName();
    
    private final Bus bus;
    /**
     * Changed only inside Runnables posted to the main looper, so updates apply in the order they
     * were posted.
     */
    private AtomicInteger inFlightRequests = new AtomicInteger(0);

    public NetworkMonitor(Bus bus) {
        this.bus = bus;
    }

    /**
     * Posts a ConnectionActivityEvent after incrementing, while finishConnection posts one after
     * decrementing. So add, add, finish, finish gives true, true, true, false. Only the changes
     * from 0 to 1 and from 1 to 0 are logged.
     */
    public void addConnection() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (inFlightRequests.get() == 0) Log.d(TAG, "Is there requests in flight: true");

                bus.post(new ConnectionActivityEvent(inFlightRequests.incrementAndGet() > 0));
            }
        });

    }
    public void finishConnection() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bus.post(new ConnectionActivityEvent(inFlightRequests.decrementAndGet() > 0));
                if (inFlightRequests.get() == 0) Log.d(TAG, "Is there requests in flight: false");
            }
        });
    }

    /**
     * Otto calls this producer when a subscriber registers, handing it the current state without
     * waiting for the next change.
     */
    @Produce
    public ConnectionActivityEvent produceConnectionActivityEvent() {
        return new ConnectionActivityEvent(inFlightRequests.get() > 0);
    }

    public class ConnectionActivityEvent {
        public boolean networkActivity;

        private ConnectionActivityEvent(boolean networkActivity) {
            this.networkActivity = networkActivity;
        }
    }
}
