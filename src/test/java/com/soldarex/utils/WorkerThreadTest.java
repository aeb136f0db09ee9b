/*
 * Runs both WorkerThread classes: the migration worker in this package and the tenant worker in
 * com.dalvetec.utils. Each is started, told to stop with setStopState, then interrupted, and must
 * end within five seconds.
 */
package com.soldarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.dalvetec.data.Tenant;
import com.dalvetec.utils.StartupProperties;
import com.soldarex.data.Migration;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Both worker threads: the tenant one (com.dalvetec.utils) and the migration one.
 */
public class WorkerThreadTest {

	@BeforeClass
	public static void settings() {
		StartupProperties.createInstance("sync.properties");
	}

	@Test
	public void stoppingTellsEachMigrationAndEndsTheLoop() throws InterruptedException {
		final AtomicInteger stopped = new AtomicInteger();
		WorkerThread worker = new WorkerThread(1);
		Migration first = new Migration() {
			@Override
			public void setStopState() {
				stopped.incrementAndGet();
			}
		};
		// A second add for key 1 keeps the first migration, as assertSame shows. The null key is
		// not kept, and key 3 is removed, which leaves two entries.
		worker.addTenant(1L, first);
		worker.addTenant(1L, new Migration());
		worker.addTenant(2L, new Migration() {
			@Override
			public void setStopState() {
				stopped.incrementAndGet();
			}
		});
		worker.addTenant(null, new Migration());
		worker.addTenant(3L, new Migration());
		worker.removeTenant(3L);
		assertSame(first, worker.getTenantList().get(1L));
		assertEquals(2, worker.getTenantList().size());

		worker.start();
		// Stopping the worker calls setStopState on each held migration: both overrides count,
		// giving 2. The interrupt that follows wakes the loop so that join can return.
		worker.setStopState();
		worker.interrupt();
		worker.join(5000);
		assertFalse(worker.isAlive());
		assertEquals(2, stopped.get());
	}

	@Test
	public void tenantWorkerEndsAfterStop() throws InterruptedException {
		com.dalvetec.utils.WorkerThread worker = new com.dalvetec.utils.WorkerThread(2);
		worker.addTenant(1L, new Tenant());
		// Removing a null key must not throw.
		worker.removeTenant(null);
		worker.start();
		worker.setStopState();
		worker.interrupt();
		worker.join(5000);
		assertFalse(worker.isAlive());
	}
}
