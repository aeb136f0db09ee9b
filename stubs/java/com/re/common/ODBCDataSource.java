package com.re.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the data source of the shared library com.re.common, which no registry serves.
 * Opens a new JDBC connection for each access from the settings it was created with.
 */
public class ODBCDataSource {

	private DatabaseAccess databaseAccess = null;

	public void createDataSource(DatabaseAccess databaseAccess, int count) {
		this.databaseAccess = databaseAccess;
	}

	public Connection getConnection() throws SQLException {
		if (databaseAccess == null) {
			throw new SQLException("data source was not created");
		}
		Connection connection = DriverManager.getConnection(databaseAccess.getConnection(),
				databaseAccess.getUser(), databaseAccess.getPassword());
		connection.setAutoCommit(databaseAccess.isAutoCommit());
		return connection;
	}
}
