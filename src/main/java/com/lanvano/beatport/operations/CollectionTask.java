/*
 * Runs a collection fetch off the main thread and reports the outcome to subclass hooks on the
 * main thread. doInBackground takes the account handle from the first parameter and calls
 * performCollectionGet. It turns I/O or access failures into a logged null result. onPostExecute
 * then picks the failure or success hook. Last, it runs the callback stored by onFinish, which
 * must be set before the task completes to be seen.
 */
package com.lanvano.beatport.operations;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;

import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.logging.Log;

import java.io.IOException;

public abstract class CollectionTask<T> extends AsyncTask<String, Void, T> {

    private static final String TAG = CollectionTask.class.getSimpleName();
    private final NetworkManager mNetworkManager;
    private final Fragment mFragment;
    private final Context mContext;
    private Runnable mOnFinishRunnable;

    public CollectionTask(NetworkManager networkManager, Fragment fragment) {
        mNetworkManager = networkManager;
        mFragment = fragment;
        // The application context is captured up front so the failure hook can still get a context
        // after the fragment detaches. The fragment must be attached at construction, or
        // getActivity() returns null and this throws.
        mContext = fragment.getActivity().getApplicationContext();
    }

    /**
     * Returns the task itself so the callback can be chained before execute().
     */
    public CollectionTask onFinish(Runnable runnable) {
        mOnFinishRunnable = runnable;
        return this;
    }

    @Override
    protected T doInBackground(String... params) {
        // An empty handle is passed on unless a non-empty first parameter is given; for example,
        // execute() and execute((String) null) both yield "".
        String accountHandle = "";
        if (params.length >= 1 && params[0] != null && !params[0].isEmpty()) {
            accountHandle = params[0];
        }

        try {
            return performCollectionGet(mNetworkManager, accountHandle);
        } catch (IOException ex) {
            Log.e(TAG, "error while making collection request: " + ex.getMessage());
        } catch (AccessManager.AccessException ex) {
            Log.e(TAG, "access exception during collection request: " + ex.getMessage());
        }

        // Null is the failure signal that onPostExecute checks for.
        return null;
    }

    @Override
    protected void onPostExecute(T collection) {
        boolean failed = false;
        if (isCancelled()) {
            Log.d(TAG, "track task was canceled, returning...");
            failed = true;
        }
        if (mFragment.getActivity() == null) {
            Log.e(TAG, "could not get fragment's activity");
            failed = true;
        }
        if (collection == null) {
            Log.w(TAG, "collection obtained is null");
            failed = true;
        }

        // Cancellation, a detached fragment and a null result are each checked and logged
        // separately; any one of them routes to the failure hook, which receives the context saved
        // at construction.
        if (failed) {
            handleCollectionGetFailed(mContext);
        } else {
            handleCollectionGetSuccess(collection);
        }

        // The finish callback runs after either outcome, and only once the matching hook has
        // returned.
        if (mOnFinishRunnable != null) {
            mOnFinishRunnable.run();
        }
    }

    protected abstract T performCollectionGet(NetworkManager networkManager, String accountHandle) throws IOException, AccessManager.AccessException;

    protected abstract void handleCollectionGetFailed(Context context);

    protected abstract void handleCollectionGetSuccess(T collection);
}
