/*
 * Lazily creates one shared instance that hands runnables to a cached thread pool. Idle threads
 * are reused and new ones started as needed, so jobs run in parallel with no ordering between
 * them.
 */
package com.dratetro.DigitalTrust.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs slow work (file and network I/O) off the UI thread.
 */
public class EaseThreadManager {
    private static EaseThreadManager instance;
    private final ExecutorService ioExecutor = Executors.newCachedThreadPool();

    /**
     * synchronized, so two first callers cannot each create a pool.
     */
    public static synchronized EaseThreadManager getInstance() {
        if (instance == null) {
            instance = new EaseThreadManager();
        }
        return instance;
    }

    public void runOnIOThread(Runnable runnable) {
        ioExecutor.execute(runnable);
    }
}
