package com.lanvano.beatport.utils;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.lanvano.beatport.BeatportApplication;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask tied to a fragment: the UI steps (afterPreExecute, afterPostExecute) run only while
 * the fragment is still added, so they never touch a fragment that has gone away.
 */
public abstract class FragmentAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Weak, so a running task does not keep a closed fragment alive.
     */
    private final WeakReference<Fragment> fragmentReference;
    private final BeatportApplication application;

    public FragmentAsyncTask(Fragment fragment) {
        this.fragmentReference = new WeakReference<>(fragment);
        // Read once here, so the fragment must be attached to an activity when the task is built.
        this.application = (BeatportApplication) fragment.getActivity().getApplication();
    }

    /**
     * Usable from doInBackground, also after the fragment is gone.
     */
    public BeatportApplication getApplication() {
        return application;
    }

    /**
     * True while the task runs on and its fragment is added to an activity.
     */
    public boolean isSafe() {
        Fragment fragment = fragmentReference.get();
        return !isCancelled() && fragment != null && fragment.isAdded() && fragment.getActivity() != null;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. A cancelled task or a fragment that has
        // gone away skips the hook.
        if (isSafe()) {
            afterPreExecute();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // A cancelled AsyncTask gets onCancelled instead of this, so this check mainly catches a
        // fragment that has left.
        if (isSafe()) {
            afterPostExecute(result);
        }
    }

    protected void afterPreExecute() {
    }

    protected void afterPostExecute(Result result) {
    }
}
