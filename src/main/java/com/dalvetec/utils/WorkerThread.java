package com.dalvetec.utils;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.dalvetec.data.Tenant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class WorkerThread extends Thread {

    /**
     * the tenants this thread iterates on every poll interval
     */
    private ConcurrentMap<Long, Tenant> mapOfTenantsToHandle = null;

    /**
     * the interval (in ms) each worker thread sleeps between passes over its tenants
     */
    private static long pollIntervalSleepPeriodMs = StartupProperties.getInstance().getPollIntervalSleepPeriodMs();
    private int threadId;
    /**
     * volatile makes a setStopState() call from another thread visible to the run loop.
     */
    private volatile boolean alive;

    public WorkerThread(int threadId) {
	Log5jImp.getInstance().debug("-- creating thread with id %s", threadId);

	mapOfTenantsToHandle = new ConcurrentHashMap<Long, Tenant>();

	alive = true;

	this.threadId = threadId;
    }

    public void addTenant(Long tenantKey, Tenant tenant) {
	// The first tenant stored under a key is kept, and later adds with the same key are ignored.
	// ConcurrentHashMap rejects null keys and values with NullPointerException.
	mapOfTenantsToHandle.putIfAbsent(tenantKey, tenant);
    }

    /**
     * Removes a tenant from this worker; a null key is ignored
     * 
     * @param tenantKey
     */
    public void removeTenant(Long tenantKey) {
	if (tenantKey == null) {
	    return;
	}
	mapOfTenantsToHandle.remove(tenantKey);
    }

    @Override
    public void run() {

	LoggerI log = Log5jImp.getInstance();

	while (alive) {

	    // The iterator is weakly consistent, so tenants added or removed during a pass never
	    // throw. They may or may not appear in that pass.
	    for (Map.Entry<Long, Tenant> entry : mapOfTenantsToHandle.entrySet()) {
		try {

		    Tenant tenant = entry.getValue();

		    if (tenant == null) {

			continue;

		    }

		} catch (Exception ex) {

		    log.exception(ex, "Exception loadTenantsModifications()");

		}
	    }

	    // sleep between passes; tenants added meanwhile are seen on the next pass
	    try {
		// An interrupt only shortens the sleep, and the loop then starts another pass.
		Thread.sleep(pollIntervalSleepPeriodMs);
	    } catch (InterruptedException e) {
		// ignored; the loop only ends through setStopState()
	    }
	}
    }

    public int getThreadId() {
	return threadId;
    }

    public void setThreadId(int threadId) {
	this.threadId = threadId;
    }

    /**
     * makes run() end after its current pass
     */
    public void setStopState() {

	alive = false;

    }
}
