/*
 * Holds one lazily created fixed pool of five daemon threads, all named long-pool, used by
 * background work such as login and sync. Creation and lookup share one lock, so every caller gets
 * the same pool.
 */
package com.minetro.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共享线程池
 */
public class ThreadManager {

	private static ExecutorService mLongPool;
	private static final String LOCK = new String();

	public static ExecutorService getLongPool() {
		synchronized (LOCK) {
			if (mLongPool == null) {
				mLongPool = Executors.newFixedThreadPool(5, r -> {
					Thread t = new Thread(r, "long-pool");
					// Daemon threads do not keep the process alive on their own.
					t.setDaemon(true);
					return t;
				});
			}
			return mLongPool;
		}
	}
}
