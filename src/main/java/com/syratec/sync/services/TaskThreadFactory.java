package com.syratec.sync.services;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool threads after the service: modName-1, modName-2, and so on.
 */
public class TaskThreadFactory implements ThreadFactory {

	private final String modName;
	/**
	 * The counter is incremented before use, so the first thread is modName-1. It is atomic
	 * because the pool may create threads concurrently.
	 */
	private final AtomicInteger threadCount = new AtomicInteger(0);

	public TaskThreadFactory(String modName, int maxThreads) {
		this.modName = modName;
	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, modName + "-" + threadCount.incrementAndGet());
	}
}
