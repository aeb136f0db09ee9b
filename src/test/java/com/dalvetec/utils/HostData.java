/*
 * Writes and reads rows in the SCC and VCC databases through ODBCAccess objects taken from a
 * freshly loaded sync configuration. The exec and number helpers prepare one statement, bind
 * values to placeholders 1 to n in order, run it, and disconnect in a finally block. resetFive9
 * empties the listed tables and builds one chain: data center, provider, host, domain host,
 * database server, primary server and data source "ds1". addVccTenant links its rows to that
 * chain, so resetFive9 must run first. createTenantDatabase recreates a database and runs a schema
 * file one statement at a time.
 */
package com.dalvetec.utils;

import com.re.common.ODBCAccess;
import com.dalvetec.data.Tenant;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;

/**
 * Test data on the hosts that stubs/hosts.sh starts, written through the project's own accesses.
 */
public class HostData {

	/**
	 * Tables that reference others come before them here (tenant before account, primary_db_server
	 * before db_server), and resetFive9 deletes in this order.
	 */
	private static final String[] FIVE9_TABLES = { "tenant", "account", "extents", "partition_domains", "domain",
			"contact", "domain_host", "ha_operations", "ha_operation_domains", "ha_operation_types", "host",
			"provider", "data_center", "data_source", "primary_db_server", "db_server" };

	/**
	 * Each call re-creates the settings from sync.properties and reloads the database info before
	 * returning the getInstance object, so every helper call starts from the file's current
	 * values.
	 */
	public static Five9Sync sync() {
		StartupProperties.createInstance("sync.properties");
		Five9Sync sync = Five9Sync.getInstance();
		sync.loadFive9DbInfo();
		return sync;
	}

	public static void scc(String sql, Object... values) {
		exec(sync().getODBCAccess(), sql, values);
	}

	public static void five9(String sql, Object... values) {
		exec(sync().getVccODBCAccess(), sql, values);
	}

	/**
	 * ODBCAccess opens its connection on the first statement, so each call opens one connection
	 * and the finally block closes it, even when the update throws.
	 */
	public static void exec(ODBCAccess access, String sql, Object... values) {
		try {
			access.CreatePrepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				access.SetField(i + 1, values[i]);
			}
			access.InsertUpdate();
		} finally {
			access.Disconnect();
		}
	}

	/**
	 * Returns the first column of the first row as a long, or -1 when the query finds no row; a
	 * COUNT query returning 3 gives 3. The value is read before Disconnect runs in the finally
	 * block.
	 */
	public static long number(ODBCAccess access, String sql, Object... values) throws Exception {
		try {
			access.CreatePrepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				access.SetField(i + 1, values[i]);
			}
			ResultSet rs = access.Select();
			return rs.next() ? rs.getLong(1) : -1;
		} finally {
			access.Disconnect();
		}
	}

	/**
	 * Empties the main VCC database and adds data center "dc1" with the database server of the
	 * f9_primaryConnection setting.
	 */
	public static void resetFive9() {
		for (String table : FIVE9_TABLES) {
			five9("DELETE FROM " + table);
		}
		URI server = URI.create(Keys.getF9PrimaryConnection().substring("jdbc:".length()));
		five9("INSERT INTO data_center (id, name) VALUES (?, ?)", 1, "dc1");
		five9("INSERT INTO provider (id, data_center_fk) VALUES (?, ?)", 1, 1);
		five9("INSERT INTO host (id, provider_fk) VALUES (?, ?)", 1, 1);
		five9("INSERT INTO domain_host (id, host_fk) VALUES (?, ?)", 1, 1);
		five9("INSERT INTO db_server (id, host, port, data_center_fk) VALUES (?, ?, ?, ?)", 1, server.getHost(),
				String.valueOf(server.getPort()), 1);
		five9("INSERT INTO primary_db_server (db_server_fk) VALUES (?)", 1);
		five9("INSERT INTO data_source (name, primary_db_server_fk) VALUES (?, ?)", "ds1", 1);
	}

	/**
	 * A tenant with the contact sync flag; without a host it has no database server of its own.
	 */
	public static void addVccTenant(long partitionId, long domainId, String dbName, boolean withHost) {
		five9("INSERT INTO account (id) VALUES (?)", partitionId);
		// Sets only bit 46 of flags, which is 70368744177664.
		five9("INSERT INTO extents (account_fk, flags) VALUES (?, ?)", partitionId, 1L << 46);
		five9("INSERT INTO tenant (id, account_fk, db_name, ds_name) VALUES (?, ?, ?, ?)", partitionId, partitionId,
				dbName, "ds1");
		// Domain host 1 is the row that resetFive9 inserts.
		five9("INSERT INTO domain (id, name, domain_host_fk) VALUES (?, ?, ?)", domainId, "domain" + domainId,
				withHost ? 1L : null);
		five9("INSERT INTO partition_domains (partition_fk, domain_fk) VALUES (?, ?)", partitionId, domainId);
	}

	/**
	 * A new, empty tenant VCC database from src/main/sql/tenant.sql.
	 */
	public static void createTenantDatabase(Tenant tenant) throws Exception {
		// The database name is concatenated into the SQL unquoted, so it must be a plain
		// identifier.
		scc("DROP DATABASE IF EXISTS " + tenant.getDb_name());
		scc("CREATE DATABASE " + tenant.getDb_name());
		// The path is resolved against the working directory, so the tests must run from the
		// project root.
		String schema = new String(Files.readAllBytes(Paths.get("src/main/sql/tenant.sql")), "UTF-8");
		// Drops each "--" comment up to the end of its line, then splits on ';'. The schema must
		// therefore hold no semicolon or "--" inside a literal.
		for (String statement : schema.replaceAll("--[^\n]*", "").split(";")) {
			if (!statement.trim().isEmpty()) {
				// Each statement gets its own access, and with it a fresh settings load and a
				// fresh connection to the tenant's database.
				exec(sync().getVccCustODBCAccess(tenant), statement);
			}
		}
	}
}
