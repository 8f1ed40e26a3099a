/*
 * Wraps loader callbacks so a subclass supplies the loader and handles each outcome, while an
 * optional network monitor counts open connections. A connection is counted when createLoader
 * returns a loader and released when a finished result arrives.
 */
package com.lanvano.beatport.api;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lanvano.beatport.loaders.LoaderResult;
import com.lanvano.beatport.logging.Log;

/** A loader callback wrapper that tracks network connections while loaders run. */
public abstract class ApiAsyncLoaderCallback<T>  implements LoaderManager.LoaderCallbacks<LoaderResult<T>> {
    private static final String logTag = ApiAsyncLoaderCallback.class.getSimpleName();

    @Override
    public void onLoadFinished(Loader<LoaderResult<T>> loader, LoaderResult<T> result) {
        boolean failed = false;
        // A null value counts as failure whatever errorCode holds.
        if (result.value == null) {
            Log.w(logTag, "loader " + loader.getId() + " failed with error code " + result.errorCode);
            failed = true;
        } else {
            Log.v(logTag, "loader " + loader.getId() + " finished");
        }

        if (failed) {
            handleFail(result.errorCode);
        } else {
            handleSuccess(result.value, result.fromCache);
        }

        // Results not marked finished leave the connection open, so each loader releases it once.
        if (result.finished)
            endNetworkConnection();
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult<T>> loader) {}

    @Override
    public Loader<LoaderResult<T>> onCreateLoader(int id, Bundle args) {
        Loader<LoaderResult<T>> loader = createLoader(id, args);
        // A null loader opens no connection, keeping add and finish calls paired.
        if (loader != null) {
            beginNetworkConnection();
        }
        return loader;
    }

    private void beginNetworkConnection() {
        if(networkMonitor() != null)
            networkMonitor().addConnection();
    }

    private void endNetworkConnection() {
        if(networkMonitor() != null)
            networkMonitor().finishConnection();
    }

    /** Handles success for the corresponding loader. */
    protected abstract void handleSuccess(T result, boolean fromCache);
    protected abstract void handleFail(int errorCode);

    protected abstract Loader<LoaderResult<T>> createLoader(int id, Bundle args);

    /**
     * Defaults to null, which makes both connection calls do nothing; subclasses override it to
     * enable counting.
     */
    protected NetworkMonitor networkMonitor() { return null; }
}
