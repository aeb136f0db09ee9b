/*
 * Runs Task objects on a shared thread pool and lets a caller wait for a batch of them. Subclass
 * constructors set modName, thread limits and loopMax and then call init, which builds the
 * executor that execute, await and getCurrentPoolsize use. execute wraps each Task in a TenantTask
 * and keeps its Future until await blocks on all of them and clears the list.
 */
package com.syratec.sync.services;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.dalvetec.utils.StartupProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TaskService {
	
	protected String modName = "SYNC";
	protected int maxThreads = 20;
	protected int minThreads = 5;
	protected int loopMax = 10000;
	
	protected List<Future<?>> taskList = new ArrayList<>();
	protected long threadKeepAlive = StartupProperties.getInstance()
			.getPollIntervalSleepPeriodMs();
	protected final AtomicInteger runCount = new AtomicInteger(0);

	protected LoggerI log = Log5jImp.getInstance();
	protected ThreadPoolExecutor service = null;

	protected void init() {
		
		log.debug("%s Minimum threads: %d", modName, minThreads);
		log.debug("%s Maximujm threads: %d", modName, maxThreads);
		log.debug("%s Loop max: %d", modName, loopMax);
		log.debug("%s Thread keep alive: %d ms", modName, threadKeepAlive);
		
		// The check runs after logging, so a negative setting is logged as is and then replaced by
		// 10000 ms.
		if (threadKeepAlive < 0) {
			threadKeepAlive = 10000;
		}

		service = newService();
	}

	public void execute(Task tenant) {

		try {
			// The task gets the counter's current value without raising it; only
			// getLoopCount(true) increments.
			Future<?> task = service.submit(new TenantTask(tenant, runCount.get()));

			taskList.add(task);
		}
		catch (Exception e) {
			log.exception(e, "%s Service - Exception in submiting task:", modName);
		}
	}

	public void await() {

		try {

			if (taskList.size() > 0) {
				
				for (Future<?> future : taskList) {
					
					try {
						future.get();
					}
					catch (Exception e) {
						log.exception(e, "%s Service - Exception in waiting for task to complete:", modName);
					}
				}
			}
		}
		catch (Exception e) {
			log.exception(e, "%s Service - Exception in ", modName);
		}
		finally {
			if (taskList.size() > 0) {
				taskList.clear();
			}
		}
	}

	public void shutdown() {

		try {
			
			if (service != null) {
				service.shutdown();
				service.awaitTermination(15, TimeUnit.SECONDS);
				service = null;
			}
		}
		catch (Exception e) {
			log.exception(e, "%s Service - Exception in shutting down:", modName);
		}
	}

	protected ThreadPoolExecutor newService() {

		ThreadPoolExecutor svc = new ThreadPoolExecutor(
				minThreads, maxThreads, threadKeepAlive,
				TimeUnit.MILLISECONDS,
				new TaskQueue(), new TaskThreadFactory(modName, maxThreads));
		
		// Runs when the queue refuses a task and the pool is at maxThreads. put is not overridden
		// by TaskQueue, so the task is queued despite the size limit unless the executor is
		// shutting down, in which case it is dropped.
		svc.setRejectedExecutionHandler(new RejectedExecutionHandler() {
			
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

				try {
					if (!executor.isShutdown()) {
						executor.getQueue().put(r);
					}
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});

		return svc;
	}

	public int getLoopCount(boolean inc) {
		
		// Example with loopMax 5000: at 5001 the counter resets to 0, so the next call with inc
		// returns 1.
		if (runCount.get() > loopMax) {
			runCount.set(0);
		}
		
		if (inc) {
			return runCount.incrementAndGet();
		} else {
			return runCount.get();
		}
	}
	
	public int getCurrentPoolsize() {
		return service.getPoolSize();
	}
}
