package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Stand-in for Play services' Tasks: runs work on an executor and hands back its Task. */
public final class Tasks {
    private static final Executor WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "tasks-worker");
        t.setDaemon(true);
        return t;
    });

    private Tasks() {
    }

    /**
     * Runs the callable on a daemon worker here; Play services runs it on the main thread.
     */
    public static <TResult> Task<TResult> call(Callable<TResult> callable) {
        return call(WORKERS, callable);
    }

    public static <TResult> Task<TResult> call(Executor executor, Callable<TResult> callable) {
        Task<TResult> task = new Task<>();
        executor.execute(() -> {
            try {
                task.finish(callable.call(), null);
            } catch (Exception e) {
                task.finish(null, e);
            } catch (Throwable e) {
                task.finish(null, new RuntimeExecutionException(e));
                throw e;
            }
        });
        return task;
    }
}
