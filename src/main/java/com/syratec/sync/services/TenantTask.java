/*
 * Runnable that wraps a Task for the thread pool. It calls init and then doTask, and logs the
 * start, the elapsed time or any exception together with the loop number it was given.
 */
package com.syratec.sync.services;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

public class TenantTask implements Runnable {
	
	private static LoggerI log = Log5jImp.getInstance();
	private Task tenant = null;
	private int loop = -1;
	
	public TenantTask(Task tenant, int loop) {
		this.tenant = tenant;
		this.loop = loop;
	}

	@Override
	public void run() {
		
		try {
			
			if (tenant == null) {
				return;
			}
			
			long startTime = System.currentTimeMillis();

			tenant.init();
			
			log.debug("BEGIN Loop %d processing %s", this.loop, tenant.getLogString());
			tenant.doTask();
			
			log.debug(
					"END Loop %d processing - ellapsedTime:%d ms"
							, this.loop
							, System.currentTimeMillis() - startTime);
		}
		catch (Exception e) {
			log.exception(e, "Exception in processing %s:", tenant.getLogString());
		}
		finally {
			// Clearing the task makes a repeated run return at once.
			tenant = null;
		}
	}
}
