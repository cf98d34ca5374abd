/*
 * Runs submitted tasks on one shared cached pool. The pool reuses idle threads and adds a thread
 * whenever none is free, with no upper bound.
 */
package com.braranor.commontools.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void executor(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
