/*
 * Tests Five9Sync against the SCC and Five9 databases. It covers which tenants this server loads,
 * how sync times are stored per data center location, the SCC lookups of fields, email field, Solr
 * instance and tenant location, and the first concurrent use of the shared VCC access. Each test
 * starts from emptied tables.
 */
package com.dalvetec.utils;

import static com.dalvetec.utils.HostData.five9;
import static com.dalvetec.utils.HostData.scc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvetec.data.SyncTimeInfo;
import com.dalvetec.data.Tenant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;

/**
 * Tenant assignment, sync times and SCC lookups against MariaDB.
 */
public class Five9SyncTest {

	private Five9Sync sync;

	@Before
	public void emptyDatabases() {
		sync = HostData.sync();
		HostData.resetFive9();
		scc("DELETE FROM contactsync_resources");
		scc("DELETE FROM contactsync");
		scc("DELETE FROM dbalive");
		scc("DELETE FROM tenants");
		scc("DELETE FROM vcccontactsids");
	}

	/**
	 * Uses the partition id as the tenant id as well.
	 */
	private static void assign(long partitionId, long domainId, int serverId) {
		scc("INSERT INTO contactsync_resources (tenantid, partitionid, domainid, current_server) VALUES (?, ?, ?, ?)",
				partitionId, partitionId, domainId, serverId);
	}

	private void assignTenants() {
		sync.loadSCCTenants();
		sync.loadFreedomTenants();
		sync.verifyTenants();
	}

	@Test
	public void tenantsAreAssignedByServerAndDropped() {
		HostData.addVccTenant(101, 201, "tenant101", true);
		HostData.addVccTenant(102, 202, "tenant102", false);
		HostData.addVccTenant(103, 203, "tenant103", true);
		assignTenants();
		// Without contactsync_resources rows, no tenant is loaded even though VCC tenants exist.
		assertTrue("nothing assigned, nothing loaded", sync.getTenants().isEmpty());

		assign(101, 201, 1);
		// The resources row has domain -1, yet the test expects 202 in the SCC map, the domain of
		// the VCC tenant.
		assign(102, -1, 1);
		// Server 2 is another server, so tenant 103 is not loaded.
		assign(103, 203, 2);
		assignTenants();
		sync.printTenants();
		assertEquals(2, sync.getTenants().size());

		Tenant own = sync.getTenants().get(101L);
		// A tenant added with true has its own database and is marked freedom. One added with
		// false uses the main database.
		assertFalse(own.isUse_main());
		assertEquals("tenant101", own.getDb_name());
		assertEquals("3306", own.getDb_port());
		assertTrue(own.isFreedomInSCC());

		Tenant vccOnly = sync.getTenants().get(102L);
		assertTrue("no database server of its own", vccOnly.isUse_main());
		assertFalse(vccOnly.isFreedomInSCC());
		assertEquals(202L, (long) sync.mapOfSCCTenants.get(102L));

		// Removing the assignment drops the tenant on the next load.
		scc("DELETE FROM contactsync_resources WHERE partitionid = ?", 101L);
		assignTenants();
		assertEquals(1, sync.getTenants().size());
		assertFalse(sync.getTenants().containsKey(101L));
	}

	@Test
	public void syncTimesAreStoredPerLocation() throws Exception {
		SyncTimeInfo none = sync.getLastSyncedTime(500);
		// Without a dbalive row, the times are -1 and no contactsync row is created.
		assertEquals(-1, none.getLastContactSyncedTime());
		assertEquals("no row where dbalive lacks the location", 0,
				HostData.number(sync.getODBCAccess(), "SELECT COUNT(*) FROM contactsync"));

		scc("INSERT INTO dbalive (id) VALUES (?)", "dc1");
		sync.getLastSyncedTime(500);
		assertEquals(1, HostData.number(sync.getODBCAccess(), "SELECT COUNT(*) FROM contactsync"));

		SyncTimeInfo info = new SyncTimeInfo();
		info.setLastContactSyncedTime(2000);
		info.setLastNotesSyncedTime(2100);
		info.setLastDeletedSyncedTime(70);
		info.setLastBatchSizeCommitted(3);
		sync.updateLastSynced(500, info);

		SyncTimeInfo read = sync.getLastSyncedTime(500);
		assertEquals(2000, read.getLastContactSyncedTime());
		// The stored success time reads back equal to the query time of 2000.
		assertEquals(2000, read.getLastContactSuccessSyncedTime());
		assertEquals(70, read.getLastDeletedSuccessSyncedTime());
		assertEquals(3, read.getLastBatchSizeCommitted());

		scc("INSERT INTO contactsync (partitionId, location, lastDeletedSyncedTime) VALUES (?, ?, ?)", 500, "dc2", 50);
		// The least deleted time over dc1 at 70 and dc2 at 50 is 50.
		assertEquals(50, sync.getLeastSyncedTimeForAllDataCenters(500));
	}

	@Test
	public void sccLookupsOfFieldsEmailFieldSolrAndLocation() {
		ConcurrentHashMap<String, String> fields = new ConcurrentHashMap<>();
		fields.put("1", "First_Name");
		fields.put("2", "email");
		sync.updateSccCustomFields(300, fields);
		fields.remove("2");
		// The second write without field 2 removes that field from SCC, and the case of First_Name
		// is kept as stored.
		sync.updateSccCustomFields(300, fields);
		ConcurrentMap<Long, String> stored = sync.loadContactsCustomFieldsFromSCC(300);
		assertEquals(1, stored.size());
		assertEquals("First_Name", stored.get(1L));
		Map<String, String> byName = sync.getVCCfieldIds("type", "300");
		// The lookup by lower-case name still finds the field stored as First_Name.
		assertEquals("1", byName.get("first_name"));

		scc("INSERT INTO tenants (five9domainid, contactsZooKeeperHosts, emailCustomField) VALUES (?, ?, ?)", 301,
				"zk1:2181/solr", "work_email");
		assertEquals("work_email", sync.getEmailCustomField(301));
		scc("UPDATE tenants SET emailCustomField = ? WHERE five9domainid = ?", "other", 301);
		// The changed row is not seen, because the first answer for a domain is cached.
		assertEquals("cached", "work_email", sync.getEmailCustomField(301));
		// A domain with no tenants row gets the default email.
		assertEquals("email", sync.getEmailCustomField(302));

		assertEquals("zk1:2181/solr", sync.loadSolrInstance(301));
		assertEquals(StartupProperties.getInstance().getSolr_instance(), sync.loadSolrInstance(302));

		HostData.addVccTenant(104, 204, "tenant104", true);
		HostData.addVccTenant(105, 205, "tenant105", false);
		assertEquals("dc1", sync.getTenantLocation(204, 104));
		// A tenant added without its own database has no location.
		assertNull(sync.getTenantLocation(205, 105));
	}

	@Test
	public void concurrentFirstUseOfTheVccAccessGetsAReadyDataSource() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(8);
		try {
			for (int round = 0; round < 20; round++) {
				// Clearing the connection makes each round race to create it again. The latch
				// releases all eight tasks at once, and every one must get an access that counts
				// zero tenant rows.
				sync.vccDBConnection = null;
				CountDownLatch start = new CountDownLatch(1);
				List<Future<Long>> counts = new ArrayList<>();
				for (int i = 0; i < 8; i++) {
					counts.add(pool.submit(() -> {
						start.await();
						return HostData.number(sync.getVccODBCAccess(), "SELECT COUNT(*) FROM tenant");
					}));
				}
				start.countDown();
				for (Future<Long> count : counts) {
					assertEquals(0L, (long) count.get());
				}
			}
		} finally {
			pool.shutdown();
		}
	}
}
