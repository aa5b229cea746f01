package com.obnetec.umind.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work: a single worker for ordered tasks and a cached pool for independent ones.
 */
public class ThreadUtil {
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor();
    private static final ExecutorService CACHED = Executors.newCachedThreadPool();

    public static void submitThread(Runnable runnable) {
        SINGLE.submit(runnable);
    }

    public static void submitCachedThread(Runnable runnable) {
        CACHED.submit(runnable);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
