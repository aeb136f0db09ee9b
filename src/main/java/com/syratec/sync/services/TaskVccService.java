/*
 * Lazily created singleton pool with five core threads, capped at the configured pool size,
 * keeping the default loop limit of 10000.
 */
package com.syratec.sync.services;

import com.dalvetec.utils.StartupProperties;

public final class TaskVccService extends TaskService {

	// Private Constructor
	private TaskVccService() {
		super();
		MIN_THREADS = 5;
		
		minThreads = MIN_THREADS;
		maxThreads = StartupProperties.getInstance().getPoolSize();
		
		// ThreadPoolExecutor rejects a core size above the maximum, so a configured size below
		// five lowers the core count to match.
		if (minThreads > maxThreads) {
			minThreads = maxThreads;
		}
		
		modName = "VccSYNC";
		
		init();
	}

	// Holder
	private static class SingletonHolder {
		public static final TaskVccService INSTANCE = new TaskVccService();
	}

	// Instance
	public static TaskVccService getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private final int MIN_THREADS;
}
