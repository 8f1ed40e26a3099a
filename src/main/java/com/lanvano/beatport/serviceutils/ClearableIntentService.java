/*
 * Runs each start request one at a time on a single background HandlerThread and lets callers drop
 * requests still waiting. onCreate starts the thread and binds a ServiceHandler to its Looper.
 * onStartCommand goes through onStart, which queues a Message carrying the intent and its start
 * id. The handler passes the intent to the subclass's onHandleIntent and then calls stopSelf with
 * that id. clearQueue removes waiting messages, and onDestroy quits the looper.
 */
package com.lanvano.beatport.serviceutils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * This is an alternative IntentService API that allows users to clear the service queue.
 */
public abstract class ClearableIntentService extends Service {
    private volatile Looper serviceLooper;
    private volatile ServiceHandler serviceHandler;
    private String workerName;
    private boolean redeliverIntent;

    public ClearableIntentService(String name) {
        this.workerName = name;
    }

    public void setIntentRedelivery(boolean enabled) {
        redeliverIntent = enabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread(
                "IntentService[" + workerName + "]", getPriority());
        thread.start();

        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // The flag must be set before a start arrives. When it is on, the system restarts the
        // service with the last intent after the process is killed. When it is off, the service is
        // not restarted.
        return redeliverIntent ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    protected abstract int getPriority();

    @Override
    public void onDestroy() {
        serviceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Clear the service's pending intent queue
     */
    public void clearQueue () {
        // Messages from obtainMessage() keep the default what of 0, so this removes every queued
        // intent not yet taken by the handler. An intent already inside onHandleIntent keeps
        // running.
        serviceHandler.removeMessages(0);
    }

    protected abstract void onHandleIntent(Intent intent);

    final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
            stopSelf(msg.arg1);
        }
    }
}
