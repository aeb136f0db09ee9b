/*
 * Background thread that repeatedly walks a concurrent map of tenant ids to Migration objects and
 * then sleeps for the poll interval from startup properties. getTenantList hands out the live map,
 * so others can change it while the loop runs. setStopState clears the volatile flag that ends the
 * loop and forwards the stop to every migration.
 */
package com.soldarex.utils;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.soldarex.data.Migration;
import com.dalvetec.utils.StartupProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WorkerThread extends Thread {
	private int threadId;
	private volatile boolean alive;
	private Map<Long, Migration> mapOfTenantsToHandle = null;
	private static long pollIntervalSleepPeriodMs = StartupProperties.getInstance().getPollIntervalSleepPeriodMs();

	public WorkerThread(int id) {
		Log5jImp.getInstance().debug("-- creating thread with id %s", id);
		mapOfTenantsToHandle = new ConcurrentHashMap<Long, Migration>();
		alive = true;
		threadId = id;
	}

	/**
	 * The first migration registered for a tenant is kept and later ones are ignored; a null
	 * migration makes ConcurrentHashMap.put throw NullPointerException.
	 */
	public void addTenant(Long tenantId, Migration migration) {
		if (tenantId == null)
			return;
		Migration m = mapOfTenantsToHandle.get(tenantId);
		if (m != null)
			return;

		mapOfTenantsToHandle.put(tenantId, migration);
	}

	public void removeTenant(Long tenantId) {
		if (tenantId == null)
			return;
		mapOfTenantsToHandle.remove(tenantId);
	}

	public Map<Long, Migration> getTenantList() {
		return mapOfTenantsToHandle;
	}

	@Override
	public void run() {
		LoggerI log = Log5jImp.getInstance();
		while (alive) {
			for (Map.Entry<Long, Migration> tenant : mapOfTenantsToHandle.entrySet()) {
				try {
					Migration migration = tenant.getValue();
					if (migration == null)
						continue;

				} catch (Exception ex) {
					log.exception(ex, "Exception loadTenantsModifications()");
				}
			}

			try {
				// An interrupt only cuts this sleep short; the loop ends only once alive is false.
				Thread.sleep(pollIntervalSleepPeriodMs);
			} catch (InterruptedException inte) {
			}
		}
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public void setStopState() {
		alive = false; // stop first

		for (Map.Entry<Long, Migration> tenant : mapOfTenantsToHandle.entrySet()) {
			Migration migration = tenant.getValue();
			if (migration == null)
				continue;
			migration.setStopState();
		}
	}

}
