package com.syratec.db;

/**
 * JDBC connection string of one database with its credential.
 */
public class DBHostInfo {

	private String connection;
	/**
	 * Null until setCredential. Five9DBAccessSvc.createDataSource reads it, so set it before use.
	 */
	private DBCredential credential;

	public DBHostInfo(String connection) {
		this.connection = connection;
	}

	public String getConnection() {
		return connection;
	}

	public DBCredential getCredential() {
		return credential;
	}

	public void setCredential(DBCredential credential) {
		this.credential = credential;
	}
}
