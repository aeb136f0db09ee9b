package com.dalvetec.utils;

import com.re.common.DatabaseAccess;
import com.re.common.ODBCDataSource;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

public class DBConnection {

	ODBCDataSource lvDataSource = null;
	LoggerI log = Log5jImp.getInstance();

	public DBConnection() {

	}

	public void createODBCAccessOne(String database) {
		log.debug("createODBCAccessOne() -> " + database);
		try {
			Class.forName("com.mysql.jdbc.Driver");

			// create the DatabaseAccess and set the interface variable
			lvDataSource = new ODBCDataSource();

			String primary_dbUser = "";
			String primary_dbPass = "";
			String secondary_dbUser = "";
			String secondary_dbPass = "";
			String primary_dbConnection = "";
			String secondary_dbConnection = "";
			// Names are compared without regard to case. A name other than five9 or scc leaves
			// every credential empty, but a data source is still created.
			if (database.equalsIgnoreCase(Keys.F9_MAIN_DB)) {
				log.debug("  Five9 DbInfo ");
				primary_dbUser = Keys.getF9PrimaryDbUser();
				primary_dbPass = Keys.getF9PrimaryDbPass();
				primary_dbConnection = Keys.getF9PrimaryConnection();
				secondary_dbUser = Keys.getF9SecondaryDbUser();
				secondary_dbPass = Keys.getF9SecondaryDbPass();
				secondary_dbConnection = Keys.getF9SecondaryConnection();
			}

			if (database.equalsIgnoreCase(Keys.SCC_MAIN_DB)) {
				log.debug("  SCC DbInfo ");
				primary_dbUser = StartupProperties.getInstance().getPrimary_user();
				primary_dbPass = StartupProperties.getInstance().getPrimary_password();
				primary_dbConnection = StartupProperties.getInstance().getPrimary_connection();
				secondary_dbUser = StartupProperties.getInstance().getSecondary_user();
				secondary_dbPass = StartupProperties.getInstance().getSecondary_password();
				secondary_dbConnection = StartupProperties.getInstance().getSecondary_connection();
			}

			log.debug("  creating DatabaseAccess1 and DatabaseAccess2 ");

			// Only the primary credentials are used. The secondary values are read but never
			// passed on.
			DatabaseAccess dba = new DatabaseAccess(1, primary_dbConnection, // connection string
					primary_dbUser, // user
					primary_dbPass, // password
					100, // connections per pool
					10, // min number of pools
					1, // number of connections to get when full requested
					30000, // idle timeout
					1, // auto commit flag
					3600);
			// this is the timeout value in seconds for how long a connection is held
			lvDataSource.createDataSource(dba, 1);
			log.debug("");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This always uses the five9 primary credentials with a small pool, whatever host is given.
	 */
	public void createODBCAccessTwo(String host, String port, String path) {
		log.debug("");
		log.debug("createODBCAccessTwo() -> " + path + " - " + host + " - " + port);
		log.debug("");
		try {
			Class.forName("com.mysql.jdbc.Driver");
			// create the DatabaseAccess and set the interface variable
			lvDataSource = new ODBCDataSource();
			String CONNECTIONSTRING = "jdbc:mysql://" + host + ":" + port + "/" + path;
			log.debug("");
			log.debug("Connection %s", CONNECTIONSTRING);
			log.debug("");
			DatabaseAccess dba = new DatabaseAccess(1, CONNECTIONSTRING, // connection string
					Keys.getF9PrimaryDbUser(), // user
					Keys.getF9PrimaryDbPass(), // password
					2, // connections per pool
					1, // min number of pools
					1, // number of connections to get when full requested
					30000, // idle timeout
					1, // auto commit flag
					180000);// this is the timeout value in seconds for how long a connection is held
			lvDataSource.createDataSource(dba, 1);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		}
	}

	public ODBCDataSource getDataSource() {
		return lvDataSource;
	}

}
