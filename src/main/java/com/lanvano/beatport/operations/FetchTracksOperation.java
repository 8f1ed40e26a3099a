/*
 * Arca operation that refreshes the track list by running a single FetchTracksTask built with the
 * application's access manager. On success it notifies content observers of the operation's URI so
 * queries on it reload; on failure it shows a short toast. The Parcel constructor and CREATOR
 * rebuild the operation only from the state the superclass writes, since this class writes nothing
 * of its own.
 */
package com.lanvano.beatport.operations;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.lanvano.beatport.BeatportApplication;

import io.pivotal.arca.service.Operation;
import io.pivotal.arca.service.ServiceError;
import io.pivotal.arca.service.Task;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FetchTracksOperation extends Operation {

    public FetchTracksOperation(Uri uri) {
        super(uri);
    }

    public FetchTracksOperation(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public Set<Task<?>> onCreateTasks() {
        final Set<Task<?>> tasks = new HashSet<>();
        tasks.add(new FetchTracksTask(BeatportApplication.getAccessManager()));
        return tasks;
    }

    @Override
    public void onSuccess(Context context, List<Task<?>> tasks) {
        // A null observer means every observer registered for this URI is notified.
        context.getContentResolver().notifyChange(getUri(), null);
    }

    @Override
    public void onFailure(final Context context, ServiceError serviceError) {
        // Posting to the main looper shows the toast on the UI thread, whatever thread calls
        // onFailure.
        new Handler(context.getMainLooper()).post(new Runnable(){

            @Override
            public void run() {
                Toast.makeText(context, "Failed to fetch items", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static final Parcelable.Creator<FetchTracksOperation> CREATOR = new Parcelable.Creator<FetchTracksOperation>() {
        @Override
        public FetchTracksOperation createFromParcel(Parcel in) {
            return new FetchTracksOperation(in);
        }

        @Override
        public FetchTracksOperation[] newArray(int size) {
            return new FetchTracksOperation[size];
        }
    };
}
