/*
 * A fixed pool is created lazily under a synchronized getter and shared by all callers; tasks
 * enter through ThreadPoolProxy.exeute.
 */
package com.obnetec.umind.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared worker pool for background jobs (saving, loading ...).
 */
public class ThreadManager {

    private static ThreadPoolProxy threadPoolProxy;

    public static synchronized ThreadPoolProxy getThreadPoolProxy() {
        if (threadPoolProxy == null) {
            // The pool has at least two threads: one core gives two, and eight cores give eight.
            threadPoolProxy = new ThreadPoolProxy(Executors.newFixedThreadPool(
                    Math.max(2, Runtime.getRuntime().availableProcessors())));
        }
        return threadPoolProxy;
    }

    public static class ThreadPoolProxy {
        private final ExecutorService executor;

        ThreadPoolProxy(ExecutorService executor) {
            this.executor = executor;
        }

        public void exeute(Runnable task) {
            executor.execute(task);
        }
    }
}
