/*
 * A process-wide singleton around a fixed-size executor; callers submit work through
 * getInstance().execute.
 */
package com.dordenia.framework.common.threadmanager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * Description: [系统公用的固定大小线程池]
 * </p>
 */
public class FixedThreadPool {

	/** 线程数 */
	private static final int POOL_SIZE = Math.max(4, Runtime.getRuntime().availableProcessors() * 2);

	private static FixedThreadPool instance = new FixedThreadPool();

	private ExecutorService executor;

	private FixedThreadPool() {
		final AtomicInteger count = new AtomicInteger();
		// POOL_SIZE is twice the processor count with a floor of 4: 1 core gives 4 threads and 8
		// cores give 16. Extra tasks wait in the executor's unbounded queue.
		executor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "FixedThreadPool-" + count.incrementAndGet());
				// Daemon threads let the JVM exit without a shutdown call, and any unfinished
				// tasks are dropped.
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static FixedThreadPool getInstance() {
		return instance;
	}

	/**
	 * 描 述: [在线程池中执行任务]
	 */
	public void execute(Runnable task) {
		executor.execute(task);
	}
}
