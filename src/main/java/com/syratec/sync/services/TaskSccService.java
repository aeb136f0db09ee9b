/*
 * Lazily created singleton pool with two core threads, the configured pool size as maximum, and
 * the loop counter wrapping after 5000.
 */
package com.syratec.sync.services;

import com.dalvetec.utils.StartupProperties;

public final class TaskSccService extends TaskService {

	// Private Constructor
	private TaskSccService() {

		super();
		
		minThreads = 2;
		maxThreads = StartupProperties.getInstance().getPoolSize();
		
		if (minThreads > maxThreads) {
			minThreads = maxThreads;
		}
		
		modName = "SoldaRex"; 
		loopMax = 5000;
		
		// init must come last because it builds the executor from the values set above.
		init();
	}

	// Holder
	private static class SingletonHolder {
		public static final TaskSccService INSTANCE = new TaskSccService();
	}

	// Instance
	public static TaskSccService getInstance() {
		return SingletonHolder.INSTANCE;
	}
}
