// Stand-in for the Arca library's io.pivotal.arca.service.Task (library not served by any
// registry): one unit of an Operation, run off the main thread by OperationService: a network
// step whose result a processing step stores.
package io.pivotal.arca.service;

import android.content.Context;

import io.pivotal.arca.threading.Identifier;

public abstract class Task<T> {

    public abstract Identifier<?> onCreateIdentifier();

    public abstract T onExecuteNetworking(Context context) throws Exception;

    public abstract void onExecuteProcessing(Context context, T data) throws Exception;

    /**
     * Networking, then processing with its result.
     */
    final void execute(Context context) throws Exception {
        T data = onExecuteNetworking(context);
        onExecuteProcessing(context, data);
    }
}
