/*
 * Provides one lazily created scheduled executor for background work. The pool holds between two
 * and four threads, depending on the processor count, and idle threads are allowed to die.
 */
package com.taobao.widgetvivo.util;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPool {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * Clamped to the range 2 to 4: with 8 processors min(7, 4) gives 4; with 2 processors min(1,
     * 4) gives 1, which is raised to 2.
     */
    private static final int poolSize = Math.max(2, Math.min(cpuCount - 1, 4));

    public static ScheduledExecutorService getExecutor() {
        return ThreadPool.Holder.executor;
    }

    // Lazily creates the shared executor on first use
    private static class Holder {
        /**
         * The holder class is initialised by the JVM only on first access and only once, so no
         * locking is needed.
         */
        static final ScheduledExecutorService executor;

        static {
            ScheduledThreadPoolExecutor service = new ScheduledThreadPoolExecutor(poolSize, new NamedThreadFactory("vivoWidget-threadPool"));
            service.setKeepAliveTime(10, TimeUnit.SECONDS);
            // Core threads also exit after 10 seconds idle, so the pool can drop to zero threads
            // between bursts.
            service.allowCoreThreadTimeOut(true);
            executor = service;
        }
    }

    private static final class NamedThreadFactory implements ThreadFactory {

        /**
         * Numbering starts at 1 and is shared by all threads from this factory, giving names like
         * "vivoWidget-threadPool #1".
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory(String prefix) {
            namePrefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, namePrefix + " #" + threadNumber.getAndIncrement());
        }
    }
}
