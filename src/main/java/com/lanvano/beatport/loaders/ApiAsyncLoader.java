/*
 * Base for the loaders below: loadInBackground calls the subclass's load according to a
 * LoadStrategy fixed at construction, then tags the LoaderResult with fromCache and finished.
 * Under CACHE_THEN_REFRESH, a cached result that has a value is posted to the main thread first.
 * The network result is then returned for the framework to deliver. Every delivered result is kept
 * in lastResult, so onStartLoading can hand it back at once and reload only when content changed
 * or nothing has been delivered yet.
 */
package com.lanvano.beatport.loaders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

import com.lanvano.beatport.logging.Log;

public abstract class ApiAsyncLoader<T> extends AsyncTaskLoader<LoaderResult<T>> {
    private static final String logTag = ApiAsyncLoader.class.getSimpleName();
    private LoadStrategy loadStrategy;

    /**
     * Decides whether loadInBackground calls load(true), load(false), or both in that order.
     */
    public static enum LoadStrategy {
        REFRESH_ONLY,
        CACHE_ONLY,
        CACHE_THEN_REFRESH
    }

    /**
     * Holds the last result passed to deliverResult, including an interim cached one; it is null
     * until the first delivery.
     */
    private LoaderResult<T> lastResult;

    public ApiAsyncLoader(Context context, LoadStrategy loadStrategy) {
        super(context);
        this.loadStrategy = loadStrategy;
        // While the loader is not started, this only raises the content-changed flag, so the first
        // onStartLoading always calls forceLoad.
        onContentChanged();
        String message = "ApiAsyncLoaderCreated" + getId();
        Log.v(logTag, message);
    }

    @Override
    public void onCanceled(LoaderResult<T> result) {
        String message = "onCanceled " + getId();
        Log.v(logTag, message);
        if (result != null) {
            result.cancelled = true;
        }
        super.onCanceled(result);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        String message = "onStartLoading " + getId();
        Log.v(logTag, message);

        if (lastResult != null) {
            deliverResult(lastResult);
        }

        // Without a change flag and with a previous result, the redelivered lastResult is all the
        // caller gets.
        if (takeContentChanged() || lastResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        String message = "onStopLoading" + getId();
        Log.v(logTag, message);
    }

    @Override
    public LoaderResult<T> loadInBackground() {
        String message = "loadInBackground" + getId();
        Log.v(logTag, message);
        LoaderResult<T> result;
        if (loadStrategy == LoadStrategy.CACHE_ONLY) {
            result = load(true);
            result.fromCache = true;
            result.finished = true;
        } else if (loadStrategy == LoadStrategy.REFRESH_ONLY) {
            result = load(false);
            result.fromCache = false;
            result.finished = true;
        } else {
            // First from cache, then API
            result = load(true);
            result.fromCache = true;
            result.finished = false;
            // An empty cache (null value) is not delivered, so the caller sees nothing until the
            // network result arrives.
            if (result.value != null) {
                // Finished a first load from cache, deliver result
                deliverResultFromBackground(result);
            }
            result = load(false);
            result.fromCache = false;
            result.finished = true;
        }
        return result;
    }

    @Override
    public void deliverResult(LoaderResult<T> result) {
        lastResult = result;
        super.deliverResult(result);
    }

    @Override
    protected void onReset() {
        super.onReset();
        String message = "onReset" + getId();
        Log.v(logTag, message);
    }

    protected void deliverResultFromBackground(final LoaderResult<T> result) {
        // Loader results are delivered on the main thread, so the interim result is posted to the
        // main looper rather than delivered from the worker thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliverResult(result);
            }
        });
    }

    protected abstract LoaderResult<T> load(boolean cacheOnly);
}
