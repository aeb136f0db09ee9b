/*
 * Builds pooled data sources from a connection string and a credential. init sets the pool sizes
 * first and then creates the SCC source, which it hands to TenantAccessManager. VCC sources are
 * created lazily, one per connection string, and reused. Each call to getVccODBCAccessBySchema
 * returns a new ODBCAccess on the shared source, which the caller must disconnect. Sources created
 * before init use the default pool sizes of 2 and 1.
 */
package com.syratec.db;

import com.re.common.DatabaseAccess;
import com.re.common.ODBCAccess;
import com.re.common.ODBCDataSource;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Creates the data sources: the SCC one, handed to TenantAccessManager by init, and one per
 * tenant VCC database, kept by connection string.
 */
public class Five9DBAccessSvc {

	private static LoggerI log = Log5jImp.getInstance();

	/**
	 * Keyed by connection string alone, so two host infos with the same string but different
	 * credentials share the source created first.
	 */
	private ConcurrentMap<String, ODBCDataSource> vccDataSources = new ConcurrentHashMap<>();
	private int maxPoolSize = 2;
	private int minPoolSize = 1;

	private Five9DBAccessSvc() {
	}

	private static class SingletonHolder {
		public static final Five9DBAccessSvc INSTANCE = new Five9DBAccessSvc();
	}

	public static Five9DBAccessSvc getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void init(DBHostInfo dbInfo, int maxPoolSize, int minPoolSize) {
		// Set before createDataSource runs, because createDataSource reads these fields.
		this.maxPoolSize = maxPoolSize;
		this.minPoolSize = minPoolSize;
		log.debug("Five9DBAccessSvc.init - SCC database [%s]", dbInfo.getConnection());
		TenantAccessManager.getInstance().setDataSource(createDataSource(dbInfo));
	}

	public ODBCAccess getVccODBCAccessBySchema(DBHostInfo serverInfo) {
		// computeIfAbsent on a ConcurrentHashMap runs the creation at most once per key, even when
		// several threads ask for the same database at the same time.
		ODBCDataSource dataSource = vccDataSources.computeIfAbsent(serverInfo.getConnection(),
				connection -> createDataSource(serverInfo));
		ODBCAccess access = new ODBCAccess();
		access.ConnectToDataSource(dataSource);
		return access;
	}

	private ODBCDataSource createDataSource(DBHostInfo dbInfo) {
		// getCredential must not be null here; Tenant.getServerInfo always sets one.
		DatabaseAccess dba = new DatabaseAccess(1, dbInfo.getConnection(), dbInfo.getCredential().getUser(),
				dbInfo.getCredential().getPassword(), maxPoolSize, minPoolSize, 1, 30000, 1, 3600);
		ODBCDataSource dataSource = new ODBCDataSource();
		dataSource.createDataSource(dba, 1);
		return dataSource;
	}
}
