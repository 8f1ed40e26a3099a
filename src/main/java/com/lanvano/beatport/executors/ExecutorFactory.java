/*
 * Builds executors that run each runnable synchronously on the calling thread before execute
 * returns. The ExecutorService variant inherits submit and invokeAll from AbstractExecutorService,
 * which wrap tasks and pass them to execute, so any Future it returns is already complete.
 */
package com.lanvano.beatport.executors;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class ExecutorFactory {
    /**
     * A new Executor for each call; an exception thrown by the runnable reaches the caller of
     * execute directly.
     */
    public static Executor CurrentThreadExecutor() {
        return new Executor() {
            @Override
            public void execute(Runnable runnable) {
                runnable.run();
            }
        };
    }

    public static ExecutorService CurrentThreadExecutorService() {
        return new AbstractExecutorService() {
            // Set by shutdown and reported by both isShutdown and isTerminated.
            boolean shutdownRequested = false;

            @Override
            public void shutdown() {
                shutdownRequested = true;
            }

            @NonNull
            @Override
            public List<Runnable> shutdownNow() {
                // Returns an empty list; there are never pending tasks to hand
                // back.
                return Collections.emptyList();
            }

            @Override
            public boolean isShutdown() {
                return shutdownRequested;
            }

            @Override
            public boolean isTerminated() {
                return shutdownRequested;
            }

            @Override
            public boolean awaitTermination(long i, TimeUnit timeUnit) throws InterruptedException {
                return false;
            }

            @Override
            public void execute(Runnable runnable) {
                runnable.run();
            }
        };
    }
}
