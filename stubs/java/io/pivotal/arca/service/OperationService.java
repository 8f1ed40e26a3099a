// Stand-in for the Arca library's io.pivotal.arca.service.OperationService (library not served by
// any registry): an IntentService that runs an Operation's tasks one after another on its worker
// thread. It has to be declared as a <service> in the app's manifest.
package io.pivotal.arca.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.pivotal.arca.threading.Identifier;
import io.pivotal.arca.utils.Logger;

public class OperationService extends IntentService {

    private static final String EXTRA_OPERATION = "io.pivotal.arca.service.OPERATION";

    /**
     * Identifiers of the tasks running now. A task whose identifier is already here is skipped,
     * so the same work is not done twice at once.
     */
    private static final Set<Identifier<?>> RUNNING = new HashSet<Identifier<?>>();

    /**
     * Returns whether the service was started, not whether the operation will succeed.
     */
    public static boolean start(Context context, Operation operation) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra(EXTRA_OPERATION, operation);
        return context.startService(intent) != null;
    }

    public OperationService() {
        super(OperationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.setExtrasClassLoader(getClassLoader());
        Operation operation = intent.getParcelableExtra(EXTRA_OPERATION);
        if (operation != null) {
            execute(this, operation);
        }
    }

    static void execute(Context context, Operation operation) {
        List<Task<?>> completed = new ArrayList<Task<?>>();
        for (Task<?> task : operation.onCreateTasks()) {
            Identifier<?> identifier = task.onCreateIdentifier();
            if (!markRunning(identifier)) {
                continue;
            }
            try {
                task.execute(context);
                completed.add(task);
            } catch (Exception e) {
                Logger.ex(e);
                operation.onFailure(context, new ServiceError(e));
                return;
            } finally {
                markDone(identifier);
            }
        }
        operation.onSuccess(context, completed);
    }

    private static boolean markRunning(Identifier<?> identifier) {
        synchronized (RUNNING) {
            return identifier == null || RUNNING.add(identifier);
        }
    }

    private static void markDone(Identifier<?> identifier) {
        if (identifier != null) {
            synchronized (RUNNING) {
                RUNNING.remove(identifier);
            }
        }
    }
}
