package com.re.common;

/**
 * Stand-in for the connection settings of the shared library com.re.common, which no registry
 * serves. This replacement keeps the JDBC URL, the credentials and the auto commit flag; the pool
 * sizes and timeouts are accepted for the callers' sake and not used.
 */
public class DatabaseAccess {

	private String connection;
	private String user;
	private String password;
	private boolean autoCommit;

	public DatabaseAccess(int id, String connection, String user, String password, int connectionsPerPool,
			int minPools, int connectionsWhenFull, int idleTimeout, int autoCommit, int holdTimeout) {
		this.connection = connection;
		this.user = user;
		this.password = password;
		this.autoCommit = autoCommit == 1;
	}

	public String getConnection() {
		return connection;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public boolean isAutoCommit() {
		return autoCommit;
	}
}
