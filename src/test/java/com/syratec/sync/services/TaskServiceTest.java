/*
 * Checks TaskService with its VCC and SCC singletons, TaskQueue and TenantTask, using a task that
 * records each call. The settings are loaded once, so the getInstance pools read poolSize from
 * sync.properties. Services built inline set their sizes in an instance initializer before calling
 * init(), then are shut down at the end.
 */
package com.syratec.sync.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvetec.utils.StartupProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;

public class TaskServiceTest {

	@BeforeClass
	public static void settings() {
		StartupProperties.createInstance("sync.properties");
	}

	/**
	 * Records its calls; throws from the step named in failIn.
	 */
	static class RecordingTask implements Task {
		/**
		 * Filled in call order, so a full run reads "init", "doTask".
		 */
		final List<String> calls = new ArrayList<>();
		final String failIn;
		/**
		 * A latch with count 0 lets doTask pass at once; a test swaps in a closed latch to hold
		 * tasks running.
		 */
		CountDownLatch release = new CountDownLatch(0);

		RecordingTask(String failIn) {
			this.failIn = failIn;
		}

		@Override
		public void init() {
			calls.add("init");
			if ("init".equals(failIn)) {
				throw new IllegalStateException("init failed");
			}
		}

		@Override
		public void doTask() {
			calls.add("doTask");
			try {
				release.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag that catching InterruptedException clears.
				Thread.currentThread().interrupt();
			}
			if ("error".equals(failIn)) {
				throw new AssertionError("not an Exception, so it reaches the Future");
			}
		}

		@Override
		public String getLogString() {
			return "recording task";
		}
	}

	@Test
	public void poolsClampTheirCoreSizeToThePoolSize() {
		// sync.properties sets poolSize=4
		TaskVccService vcc = TaskVccService.getInstance();
		// The VCC pool has core and maximum both 4 with loopMax 10000. The SCC pool has core 2,
		// maximum 4 and loopMax 5000.
		assertEquals(4, vcc.minThreads);
		assertEquals(4, vcc.maxThreads);
		assertEquals(10000, vcc.loopMax);

		TaskSccService scc = TaskSccService.getInstance();
		assertEquals(2, scc.minThreads);
		assertEquals(4, scc.maxThreads);
		assertEquals(5000, scc.loopMax);
	}

	@Test
	public void queueRefusesOnceItHoldsTwoItems() {
		TaskQueue queue = new TaskQueue();
		// The third offer is refused, and size stays at 2.
		assertTrue(queue.offer(() -> { }));
		assertTrue(queue.offer(() -> { }));
		assertFalse(queue.offer(() -> { }));
		assertEquals(2, queue.size());
	}

	@Test
	public void poolGrowsAndKeepsEveryTaskWhenFull() {
		TaskService service = new TaskService() {
			{
				// Set before init() so that the pool is built with one core thread and a maximum
				// of two.
				minThreads = 1;
				maxThreads = 2;
				init();
			}
		};
		CountDownLatch release = new CountDownLatch(1);
		List<RecordingTask> tasks = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			RecordingTask task = new RecordingTask(null);
			task.release = release;
			tasks.add(task);
			service.execute(task);
		}
		// two queued tasks make the third start a second thread; the rest wait in the queue
		assertEquals(2, service.getCurrentPoolsize());
		release.countDown();
		service.await();
		for (RecordingTask task : tasks) {
			// After the latch opens, each of the six tasks has run both init and doTask.
			assertEquals(2, task.calls.size());
		}
		service.shutdown();
	}

	@Test
	public void awaitOutlivesAFailingTaskAndEmptiesTheList() {
		TaskService service = new TaskService() {
			{
				init();
			}
		};
		// The AssertionError from doTask must not stop await or the other task. Afterwards,
		// taskList is empty.
		RecordingTask failing = new RecordingTask("error");
		RecordingTask good = new RecordingTask(null);
		service.execute(failing);
		service.execute(good);
		service.await();
		assertEquals(2, good.calls.size());
		assertTrue(service.taskList.isEmpty());

		service.shutdown();
		// shutdown sets the service field back to null.
		assertNull(service.service);
	}

	@Test
	public void loopCounterWrapsAfterLoopMax() {
		TaskSccService scc = TaskSccService.getInstance();
		// At 5000, which is loopMax, a counting call returns 5001 and the next wraps to 1. A call
		// with false reads the count without raising it.
		scc.runCount.set(5000);
		assertEquals(5001, scc.getLoopCount(true));
		assertEquals(1, scc.getLoopCount(true));
		assertEquals(1, scc.getLoopCount(false));
	}

	@Test
	public void tenantTaskRunsInitThenDoTaskOnce() {
		RecordingTask task = new RecordingTask(null);
		TenantTask tenantTask = new TenantTask(task, 1);
		tenantTask.run();
		// A second run repeats neither step, so two calls remain.
		tenantTask.run();
		assertEquals(2, task.calls.size());
		assertEquals("init", task.calls.get(0));

		RecordingTask failing = new RecordingTask("init");
		new TenantTask(failing, 1).run();
		// When init throws, doTask never runs.
		assertEquals(1, failing.calls.size());

		// A null task must run without throwing.
		new TenantTask(null, 1).run();
	}
}
