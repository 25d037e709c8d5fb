/*
 * Runs tasks off the caller's thread on one shared cached pool, which reuses idle zeus-fast
 * threads and makes new ones when none are free.
 */
package com.volcengine.zeus.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ZeusThreadPool {
    // Daemon threads, so a pending task does not keep the process alive.
    private static final ExecutorService sFastExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "zeus-fast");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Returns at once; the task runs later on a pool thread.
     */
    public static void runOnFastThread(Runnable runnable) {
        sFastExecutor.execute(runnable);
    }
}
