/*
 * Runs one tenant end to end against SCC, the tenant's VCC database and Solr, across four passes.
 * The passes are a first full load, an incremental change with deletions and a purge, a failed
 * Solr write that must not move the stored times, and a recovery that resends the change. Each
 * check reads the times stored for location dc1 and the author documents found in Solr.
 */
package com.dalvetec.data;

import static com.dalvetec.utils.HostData.scc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvetec.utils.Five9Sync;
import com.dalvetec.utils.HostData;
import com.dalvetec.utils.StartupProperties;
import com.re.common.ODBCAccess;
import com.soldarex.utils.SolrConnection;
import com.syratec.sync.services.TaskVccService;

import java.time.Duration;

import org.apache.solr.common.SolrDocumentList;
import org.junit.Test;

/**
 * One tenant synced from its VCC database into Solr, pass by pass, as the Executor runs it.
 */
public class TenantSyncTest {

	private static final long PARTITION = 600;

	private final Five9Sync sync = HostData.sync();
	/**
	 * Taken from the clock, so each run writes to its own domain in SCC and in Solr.
	 */
	private final long domainId = System.currentTimeMillis();
	private Tenant tenant;

	/**
	 * Repeats the Executor loop body without printing or sleeping, and waits until every tenant
	 * has finished.
	 */
	private void pass() {
		sync.loadSCCTenants();
		sync.loadFreedomTenants();
		sync.verifyTenants();
		for (Tenant each : sync.getTenants().values()) {
			TaskVccService.getInstance().execute(each);
		}
		TaskVccService.getInstance().await();
	}

	private void tenantDb(String sql, Object... values) {
		HostData.exec(sync.getVccCustODBCAccess(tenant), sql, values);
	}

	/**
	 * Renames contact 2 at the given modification time.
	 */
	private void change(long modificationTime, String firstName) {
		tenantDb("UPDATE crm SET modification_time = ? WHERE id = ?", modificationTime, 2);
		// Field 1 is first_name, so this renames contact 2.
		tenantDb("UPDATE crm_value SET value = ? WHERE crm_fk = ? AND field_fk = ?", firstName, 2, 1);
	}

	private long contactSync(String column) throws Exception {
		return HostData.number(sync.getODBCAccess(),
				"SELECT " + column + " FROM contactsync WHERE partitionId = ? AND location = ?", PARTITION, "dc1");
	}

	private SolrDocumentList author(String id) {
		SolrConnection solr = new SolrConnection();
		solr.hasContactInSolr(PARTITION, domainId, StartupProperties.getInstance().getSolr_instance(), id, null);
		SolrDocumentList found = solr.getById(PARTITION, domainId, id);
		solr.deleteConnection();
		return found;
	}

	@Test
	public void contactsReachSolrPassByPass() throws Exception {
		HostData.resetFive9();
		HostData.addVccTenant(PARTITION, domainId, "tenant_sync_test", true);
		scc("DELETE FROM contactsync_resources");
		scc("DELETE FROM contactsync");
		scc("DELETE FROM dbalive");
		// The dbalive row lets getLastSyncedTime create the contactsync row for dc1, which
		// contactSync reads.
		scc("INSERT INTO dbalive (id) VALUES (?)", "dc1");
		// current_server 1 assigns the tenant to the server that loadSCCTenants loads for.
		scc("INSERT INTO contactsync_resources (tenantid, partitionid, domainid, current_server) VALUES (?, ?, ?, ?)",
				1, PARTITION, domainId, 1);
		sync.loadSCCTenants();
		sync.loadFreedomTenants();
		tenant = sync.getTenants().get(PARTITION);
		HostData.createTenantDatabase(tenant);
		tenantDb("INSERT INTO crm_field (id, name, type) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)", 1, "first_name", "TEXT",
				2, "email", "TEXT", 3, "number1", "PHONE");
		tenantDb("INSERT INTO crm (id, creation_time, modification_time) VALUES (?, ?, ?), (?, ?, ?)", 1, 1000, 2000,
				2, 1000, 3000);
		tenantDb("INSERT INTO crm_value (crm_fk, field_fk, value) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				1, 1, "Ann", 1, 3, "555", 2, 1, "Bob", 2, 2, "bob@example.com");

		// first pass: the SCC field map is written, both contacts become authors
		pass();
		// The three crm_field rows, including the PHONE field, were written to SCC by the first
		// pass.
		assertEquals(3, sync.loadContactsCustomFieldsFromSCC(domainId).size());
		assertEquals("555", author("1").get(0).getFieldValue("number1"));
		assertEquals("Bob", author("2").get(0).getFieldValue("first_name"));
		// 3000 is the newest modification time of the two contacts.
		assertEquals(3000, contactSync("lastContactSyncedTime"));
		assertEquals(2, contactSync("lastBatchSizeCommitted"));

		// second pass: only the changed contact is sent, the deleted one leaves Solr
		long now = System.currentTimeMillis();
		long old = now - Duration.ofDays(100).toMillis();
		change(4000, "Robert");
		// Contact 1 is deleted now, 98 at old and 99 at old minus 10. The dc2 row makes old the
		// least synced time, since dc1 moves to now in this pass.
		tenantDb("INSERT INTO crm_deleted (crm_fk, deletion_time) VALUES (?, ?), (?, ?), (?, ?)", 1, now, 98, old, 99,
				old - 10);
		scc("INSERT INTO contactsync (partitionId, location, lastDeletedSyncedTime) VALUES (?, ?, ?)", PARTITION, "dc2",
				old);
		pass();
		assertEquals(0, author("1").size());
		assertEquals("Robert", author("2").get(0).getFieldValue("first_name"));
		assertEquals(1, contactSync("lastBatchSizeCommitted"));
		assertEquals(now, contactSync("lastDeletedSyncedTime"));
		// The keep duration is assumed shorter than 100 days, so the purge limit is old. Only 99
		// lies below it, leaving 1 and 98.
		assertEquals("purged: older than the keep duration and synced by every data center", 2,
				HostData.number(sync.getVccCustODBCAccess(tenant), "SELECT COUNT(*) FROM crm_deleted"));

		// third pass: Solr cannot be reached, the times stay where they were
		scc("INSERT INTO tenants (five9domainid, contactsZooKeeperHosts) VALUES (?, ?)", domainId,
				StartupProperties.getInstance().getSolr_instance() + "/none");
		change(5000, "Rob");
		pass();
		// The failure branch rolled the time back from 5000 to the last success at 4000.
		assertEquals(4000, contactSync("lastContactSyncedTime"));

		// fourth pass: Solr is back and the contact is sent again
		scc("DELETE FROM tenants WHERE five9domainid = ?", domainId);
		pass();
		assertEquals("Rob", author("2").get(0).getFieldValue("first_name"));
		// Contact 2 is read again from 4000, so the name reaches Solr and the time moves to 5000.
		assertEquals(5000, contactSync("lastContactSyncedTime"));
		assertTrue(sync.getTenants().containsKey(PARTITION));
	}
}
