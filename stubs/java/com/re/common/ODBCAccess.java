package com.re.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the SQL access of the shared library com.re.common, which no registry serves. One
 * connection per access, opened by the first statement; SQL failures are thrown as unchecked
 * exceptions.
 */
public class ODBCAccess {

	private ODBCDataSource dataSource = null;
	private Connection connection = null;
	private PreparedStatement statement = null;

	public void ConnectToDataSource(ODBCDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void CreatePrepareStatement(String sql) {
		try {
			if (connection == null) {
				connection = dataSource.getConnection();
			}
			closeStatement();
			statement = connection.prepareStatement(sql);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void SetField(int index, Object value) {
		try {
			statement.setObject(index, value);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public ResultSet Select() {
		try {
			return statement.executeQuery();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public int InsertUpdate() {
		try {
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void Disconnect() {
		closeStatement();
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			// already closed
		}
		connection = null;
	}

	private void closeStatement() {
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException e) {
			// already closed
		}
		statement = null;
	}
}
