/*
 * Wraps a fixed-size ThreadPoolExecutor that must be started before tasks are added. start, stop
 * and addAsyncTask are synchronized on the manager, so these calls never interleave. After stop,
 * start builds a fresh executor.
 */
package com.obronia.ybk.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on at most poolSize threads; waiting tasks run first in, first out (type 0, the only
 * type the app asks for).
 */
public class ThreadPoolManager {

	private final int mPoolSize;
	private ThreadPoolExecutor mExecutor;

	public ThreadPoolManager(int type, int poolSize) {
		mPoolSize = poolSize;
	}

	public synchronized void start() {
		if (mExecutor != null && !mExecutor.isShutdown()) {
			return;
		}
		// Core and maximum size are both poolSize, and the unbounded queue makes extra tasks wait
		// rather than add threads. allowCoreThreadTimeOut lets idle threads end after 60 seconds.
		mExecutor = new ThreadPoolExecutor(mPoolSize, mPoolSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		mExecutor.allowCoreThreadTimeOut(true);
	}

	public synchronized void stop() {
		if (mExecutor != null) {
			// shutdownNow interrupts running tasks and drops queued ones.
			mExecutor.shutdownNow();
			mExecutor = null;
		}
	}

	public synchronized void addAsyncTask(ThreadPoolTask task) {
		if (mExecutor == null) {
			throw new IllegalStateException("thread pool not started");
		}
		mExecutor.execute(task);
	}
}
