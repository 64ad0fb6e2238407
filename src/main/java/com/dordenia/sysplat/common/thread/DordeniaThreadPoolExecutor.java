package com.dordenia.sysplat.common.thread;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The program's shared pool for background and timed tasks. Its threads are daemons, so they never keep the
 * program alive; idle ones end after Constants.DEFAULT_THREAD_RENEWAL_DELAY.
 */
public class DordeniaThreadPoolExecutor extends ScheduledThreadPoolExecutor {
    private static DordeniaThreadPoolExecutor executor;

    private DordeniaThreadPoolExecutor(int corePoolSize) {
        super(corePoolSize, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "dordenia-pool-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        setKeepAliveTime(Constants.DEFAULT_THREAD_RENEWAL_DELAY, TimeUnit.MILLISECONDS);
        allowCoreThreadTimeOut(true);
    }

    public static synchronized DordeniaThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor = new DordeniaThreadPoolExecutor(Math.max(4, Runtime.getRuntime().availableProcessors() * 2));
        }
        return executor;
    }
}
