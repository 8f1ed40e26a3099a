// Stand-in for the Arca library's io.pivotal.arca.service.Operation (library not served by any
// registry): a Parcelable job for OperationService, made of Tasks, tied to the URI whose data it
// refreshes.
package io.pivotal.arca.service;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Set;

/**
 * A subclass needs its own CREATOR that calls the (Parcel) constructor.
 */
public abstract class Operation implements Parcelable {

    private final Uri mUri;

    public Operation(Uri uri) {
        mUri = uri;
    }

    public Operation(Parcel in) {
        mUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public Uri getUri() {
        return mUri;
    }

    public abstract Set<Task<?>> onCreateTasks();

    /**
     * Called on the service's worker thread after every task has run.
     */
    public abstract void onSuccess(Context context, List<Task<?>> completed);

    /**
     * Called on the service's worker thread when a task threw; later tasks do not run.
     */
    public abstract void onFailure(Context context, ServiceError error);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUri, flags);
    }
}
