/*
 * Loads sync.properties and stops early if no Solr instance or no F9 database settings are
 * configured. A shutdown hook stops the VccSYNC service. Each pass then reloads the tenants
 * assigned to this server, submits each one, waits for all of them to finish, and sleeps for the
 * poll interval.
 */
package com.syratec.sync;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.dalvetec.data.Tenant;
import com.dalvetec.utils.Five9Sync;
import com.dalvetec.utils.StartupProperties;
import com.syratec.sync.services.TaskVccService;

/**
 * Loads the settings, then every poll interval runs each tenant assigned to this server on the
 * VccSYNC pool.
 */
public class Executor {

	private static LoggerI log = Log5jImp.getInstance();

	public void execute() {
		StartupProperties props = StartupProperties.createInstance("sync.properties");
		if (!props.checkSOLR()) {
			log.info("Executor - no SOLR instance configured, stopping");
			return;
		}

		Five9Sync five9Sync = Five9Sync.getInstance();
		if (!five9Sync.loadFive9DbInfo()) {
			log.info("Executor - F9 database settings missing, stopping");
			return;
		}

		final TaskVccService service = TaskVccService.getInstance();
		Runtime.getRuntime().addShutdownHook(new Thread(service::shutdown));

		while (true) {
			five9Sync.loadSCCTenants();
			five9Sync.loadFreedomTenants();
			five9Sync.verifyTenants();
			five9Sync.printTenants();

			// Only logged here, as the pass number.
			int loop = service.getLoopCount(true);
			log.debug("Executor - pass [%s] over [%s] tenants", loop, five9Sync.getTenants().size());
			for (Tenant tenant : five9Sync.getTenants().values()) {
				service.execute(tenant);
			}
			// Waiting here keeps two passes from running the same tenant at once, since the next
			// pass starts only after this sleep.
			service.await();

			try {
				Thread.sleep(props.getPollIntervalSleepPeriodMs());
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
