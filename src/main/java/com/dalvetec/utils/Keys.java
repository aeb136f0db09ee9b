/*
 * Holds process-wide settings in static fields: the server path, database and table names, F9
 * database credentials and connection strings, and the debug and forced-sync flags. Most values
 * are mutable statics set through the setters at startup and read elsewhere. For example,
 * DBConnection reads the F9 values through the getters when it selects the database named by
 * F9_MAIN_DB.
 */
package com.dalvetec.utils;

public class Keys {

	// live env locations

	public static String SCC_SERVER_PATH = "http://203.0.113.10/scim";

	public static final String F9_MAIN_DB = "five9";
	public static final String SCC_MAIN_DB = "scc";
	public static final String ADMIN_USER = "ADMIN_USER_PLACEHOLDER";
	public static final String ADMIN_PASS = "ADMIN_PASS_PLACEHOLDER";

	/**
	 * The table names are typed as Object although each holds a string, so callers must use
	 * toString or string concatenation to use them.
	 */
	public static final Object PROFILE_TABLE = "pd_campaign";
	public static final Object GROUP_TABLE = "user_group";
	public static final Object DISPOSITIONS_TABLE = "pd_disposition";
	public static final Object USER_TABLE = "user_cust";
	public static final Object USER_SETTINGS = "scc_user_settings";
	public static final Object USER_PROFILE = "user_profile";
	public static final Object USER_AVATAR = "custom_resource";
	public static final Object CONTACT_TABLE = "crm";

	/**
	 * Computed once when the class initializes, from the initial SCC_SERVER_PATH. A later
	 * setServerPath call does not change it.
	 */
	public static final String FORCE_SYNC_ADMIN_URL = SCC_SERVER_PATH + "/tenants/forcedTenantSync";

	public static String MAIN_DB_NAME = "Five9App";
	public static String MAIN_FILE_SYS = "";

	public static boolean isDebugMode = false;
	public static boolean forcedSyncEnabled = false;
	/**
	 * These stay empty until their setters run.
	 */
	public static String F9PrimaryDbUser = "";
	public static String F9PrimaryDbPass = "";
	public static String F9SecondaryDbUser = "";
	public static String F9SecondaryDbPass = "";
	public static String F9PrimaryConnection = "";
	public static String F9SecondaryConnection = "";

	/**
	 * A null argument leaves the previous path in place. The same rule holds for setMainDbName and
	 * setFileSystem.
	 */
	public static void setServerPath(String path) {
		if (path != null)
			SCC_SERVER_PATH = path;
	}

	public static void setMainDbName(String db) {
		if (db != null) {
			MAIN_DB_NAME = db;
		}
	}

	public static void setFileSystem(String fileSys) {
		if (fileSys != null) {
			MAIN_FILE_SYS = fileSys;
		}
	}

	public static void setIsDebug(boolean debugMode) {
		isDebugMode = debugMode;
	}

	public static final String getF9PrimaryDbUser() {
		return F9PrimaryDbUser;
	}

	public static final void setF9PrimaryDbUser(String f9PrimaryDbUser) {
		F9PrimaryDbUser = f9PrimaryDbUser;
	}

	public static final String getF9PrimaryDbPass() {
		return F9PrimaryDbPass;
	}

	public static final void setF9PrimaryDbPass(String f9PrimaryDbPass) {
		F9PrimaryDbPass = f9PrimaryDbPass;
	}

	public static final String getF9SecondaryDbUser() {
		return F9SecondaryDbUser;
	}

	public static final void setF9SecondaryDbUser(String f9SecondaryDbUser) {
		F9SecondaryDbUser = f9SecondaryDbUser;
	}

	public static final String getF9SecondaryDbPass() {
		return F9SecondaryDbPass;
	}

	public static final void setF9SecondaryDbPass(String f9SecondaryDbPass) {
		F9SecondaryDbPass = f9SecondaryDbPass;
	}

	public static final String getF9PrimaryConnection() {
		return F9PrimaryConnection;
	}

	public static final void setF9PrimaryConnection(String f9PrimaryConnection) {
		F9PrimaryConnection = f9PrimaryConnection;
	}

	public static final String getF9SecondaryConnection() {
		return F9SecondaryConnection;
	}

	public static final void setF9SecondaryConnection(String f9SecondaryConnection) {
		F9SecondaryConnection = f9SecondaryConnection;
	}

	/**
	 * True when any one of the primary user, password or connection is non-empty, not only when
	 * all are. For example, setting only the user gives true. The secondary values are not
	 * checked.
	 */
	public static boolean checkFive9Params() {
		return !F9PrimaryDbUser.isEmpty() || !F9PrimaryDbPass.isEmpty() || !F9PrimaryConnection.isEmpty();
	}

	public static boolean isForcedSyncEnabled() {
		return forcedSyncEnabled;
	}

	public static void setForcedSyncEnabled(boolean forcedSyncEnabled) {
		Keys.forcedSyncEnabled = forcedSyncEnabled;
	}
}
