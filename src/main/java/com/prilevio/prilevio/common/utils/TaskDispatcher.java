/*
 * Sends runnables either to one shared pool of background threads or to the main looper's queue. A
 * null runnable is ignored by every method.
 */
package com.prilevio.prilevio.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on background threads and posts results to the main thread.
 */
public class TaskDispatcher {

    private static final AtomicInteger sThreadCount = new AtomicInteger();

    /**
     * A cached pool reuses idle threads and creates new ones on demand. The threads are daemon
     * threads, named with a rising counter such as TaskDispatcher-1.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "TaskDispatcher-" + sThreadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    public static void exec(Runnable runnable) {
        if (runnable != null) {
            sExecutor.execute(runnable);
        }
    }

    public static void postMain(Runnable runnable) {
        if (runnable != null) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void postMainDelayed(Runnable runnable, long delayMs) {
        if (runnable != null) {
            // The delay counts from the moment of posting, and the runnable runs on the main
            // thread.
            new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
        }
    }
}
