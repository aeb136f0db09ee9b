package com.re.common;

/**
 * Stand-in for the access manager of the shared library com.re.common, which no registry serves.
 * Hands out accesses over the one data source it was given; null while it has none.
 */
public class TenantAccessManager {

	public static final int READ_CONNECTION = 0;
	public static final int WRITE_CONNECTION = 1;

	private volatile ODBCDataSource dataSource = null;

	private TenantAccessManager() {
	}

	private static class SingletonHolder {
		public static final TenantAccessManager INSTANCE = new TenantAccessManager();
	}

	public static TenantAccessManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void setDataSource(ODBCDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public ODBCAccess getODBCAccess(Long tenantId, int connectionType) {
		if (dataSource == null) {
			return null;
		}
		ODBCAccess access = new ODBCAccess();
		access.ConnectToDataSource(dataSource);
		return access;
	}
}
