/*
 * Runs one incremental sync pass per doTask call. It picks the shared or the tenant's own VCC
 * connection and rebuilds the field definitions, rewriting the SCC field map when it differs. It
 * then reads the contacts and deletions newer than the stored times, writes them to Solr, and
 * stores the new times in SCC only when both Solr calls succeed. init must run before the first
 * doTask so that timeinfo starts from the stored times. The contacts and timeinfo objects are
 * reused across passes, and the volatile stop flag is the only state touched from outside a pass.
 */
package com.dalvetec.data;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.soldarex.utils.SolrConnection;
import com.syratec.db.DBCredential;
import com.syratec.db.DBHostInfo;
import com.syratec.sync.data.VccCrmContact;
import com.syratec.sync.services.Task;
import com.dalvetec.utils.Five9Sync;
import com.dalvetec.utils.Keys;
import com.dalvetec.utils.StartupProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One tenant handled by this server. Each pass copies the contacts that changed in the tenant's
 * VCC database into its Solr collection and records the sync times in SCC.
 */
public class Tenant implements Task {

	private static LoggerI log = Log5jImp.getInstance();

	/**
	 * The -1 and null defaults remain until the setters fill them. getServerInfo and
	 * getMediumLogString read whatever is set.
	 */
	private long id = -1;
	private String name = null;
	private long domain_id = -1;
	private long account_id = -1;
	private long partition_id = -1;
	private String db_host = null;
	private String db_port = null;
	private String db_name = null;
	private boolean use_main = false;
	private boolean bFreedomInSCC = false;
	/**
	 * Volatile because setStopState may run on another thread. doTask checks it only at its start
	 * and again after the load queries, so a stop arriving during the Solr write does not abort
	 * that write.
	 */
	private volatile boolean bStop = false;

	/**
	 * Replaced by init with the stored times for the partition. The loaders advance it row by row,
	 * and the failure branch rolls it back.
	 */
	private SyncTimeInfo timeinfo = new SyncTimeInfo();
	/**
	 * Shared across passes, so it is emptied at the start of each pass before anything is loaded.
	 */
	private Contacts contacts = new Contacts();

	@Override
	public void init() {
		timeinfo = Five9Sync.getInstance().getLastSyncedTime(partition_id);
	}

	@Override
	public void doTask() {
		if (bStop) {
			return;
		}

		Five9Sync five9Sync = Five9Sync.getInstance();
		StartupProperties props = StartupProperties.getInstance();
		// A null access means no connection could be had; the pass is skipped without logging and
		// is tried again on the next pass.
		ODBCAccess access = use_main ? five9Sync.getVccODBCAccess() : five9Sync.getVccCustODBCAccess(this);
		if (access == null) {
			return;
		}

		try {
			// Must come first, or contacts and deletions left from the previous pass would be
			// written to Solr again.
			contacts.clearMaps();
			loadFields(access);

			// ContactsTest shows checkFields is true when the SCC map is empty, when a name
			// differs, or when a field is missing. The map is then written and reloaded, so that
			// addContactInfo filters values against the updated field set.
			contacts.setMapOfSccFields(five9Sync.loadContactsCustomFieldsFromSCC(domain_id));
			if (contacts.checkFields()) {
				five9Sync.updateSccCustomFields(domain_id, contacts.getMapOfCustomFields());
				contacts.setMapOfSccFields(five9Sync.loadContactsCustomFieldsFromSCC(domain_id));
			}

			loadContacts(access, props.getMaxNumberOfContacts());
			loadDeletedContacts(access, props.getMaxNumberOfDeleteContacts());
			// Returns before anything reaches Solr or SCC. The advanced times exist only in memory
			// and are not stored.
			if (bStop) {
				return;
			}

			List<String> deletedIds = new ArrayList<>();
			for (Long contactId : contacts.getMapOfDeletedContacts().keySet()) {
				deletedIds.add(String.valueOf(contactId));
			}

			String solrInstance = five9Sync.loadSolrInstance(domain_id);
			SolrConnection solr = new SolrConnection();
			// Both calls must succeed for the times to be stored. Because of &&, the deletions are
			// not sent when the insert fails.
			if (solr.insertContacts(partition_id, domain_id, solrInstance, contacts.getMapOfContacts(), true)
					&& solr.deleteContacts(domain_id, solrInstance, deletedIds)) {
				// Counts only contacts, not deletions; TenantSyncTest expects 1 after a pass in
				// which only one contact changed.
				timeinfo.setLastBatchSizeCommitted(contacts.returnTotalContacts());
				timeinfo.setLastBatchCommittedTime(System.currentTimeMillis());
				// Marks the current query times as the success points that the reset calls roll
				// back to on a later failure.
				timeinfo.updateSuccessTS();
				five9Sync.updateLastSynced(partition_id, timeinfo);
			} else {
				log.debug("Solr write failed for %s, error [%s]", getLogString(), solr.getErrorNum());
				// The contact and notes query times return to the last success, and the deleted
				// time is reset by a separate call. The next pass therefore re-reads the same
				// rows; TenantSyncTest keeps 4000 after a failed write read up to 5000.
				timeinfo.resetQuerySyncedTime();
				timeinfo.resetLastDeletedSyncedTime();
			}
			solr.deleteConnection();

			// Runs after a failed Solr write as well, and only for partitions where cleanup is
			// enabled in the properties.
			if (props.isDeletedContactsCleanupEnabledForPartition(partition_id)) {
				cleanupDeletedContacts(access, props);
			}
		} catch (SQLException e) {
			// Only SQLException is caught here; any other exception propagates, but the finally
			// block still disconnects.
			log.exception(e, "Exception reading the VCC database of %s", getLogString());
		} finally {
			access.Disconnect();
		}
	}

	/**
	 * PHONE fields go through addContactNumber and all other types through addCustomField.
	 * ContactsTest shows both end up in the custom field map that is sent to SCC.
	 */
	private void loadFields(ODBCAccess access) throws SQLException {
		access.CreatePrepareStatement("SELECT id, name, type FROM crm_field");
		ResultSet rs = access.Select();
		while (rs.next()) {
			if ("PHONE".equals(rs.getString("type"))) {
				contacts.addContactNumber(rs.getLong("id"), rs.getString("name"), rs.getString("type"));
			} else {
				contacts.addCustomField(rs.getLong("id"), rs.getString("name"), rs.getString("type"));
			}
		}
	}

	/**
	 * Moves the contact query time to the newest modification time read.
	 */
	private void loadContacts(ODBCAccess access, int maxNumberOfContacts) throws SQLException {
		// Captured before the loop, because the loop moves timeinfo forward and the value query
		// needs the old lower bound.
		long from = timeinfo.getLastContactSyncedTime();
		access.CreatePrepareStatement("SELECT id, creation_time, modification_time FROM " + Keys.CONTACT_TABLE
				+ " WHERE modification_time > ? ORDER BY modification_time LIMIT ?");
		access.SetField(1, from);
		access.SetField(2, maxNumberOfContacts);
		ResultSet rs = access.Select();
		while (rs.next()) {
			contacts.addContact(new VccCrmContact(rs.getLong("id"), rs.getLong("creation_time"),
					rs.getLong("modification_time")));
			timeinfo.setLastContactSyncedTime(rs.getLong("modification_time"));
		}
		// With no contacts the value query is skipped and timeinfo stays where it was.
		if (contacts.returnTotalContacts() == 0) {
			return;
		}

		// The window (from, newest] selects values only for contacts whose modification time lies
		// in the range just read. The join with crm_field supplies each value's field name and
		// type.
		access.CreatePrepareStatement("SELECT v.crm_fk, v.field_fk, v.value, f.name, f.type FROM crm_value v"
				+ " JOIN crm_field f ON f.id = v.field_fk JOIN " + Keys.CONTACT_TABLE + " c ON c.id = v.crm_fk"
				+ " WHERE c.modification_time > ? AND c.modification_time <= ?");
		access.SetField(1, from);
		access.SetField(2, timeinfo.getLastContactSyncedTime());
		rs = access.Select();
		while (rs.next()) {
			contacts.addContactInfo(rs.getLong("crm_fk"), rs.getString("type"), rs.getString("name"),
					rs.getString("value"), rs.getString("field_fk"));
		}
	}

	/**
	 * Moves the deleted query time to the newest deletion time read.
	 */
	private void loadDeletedContacts(ODBCAccess access, int maxNumberOfDeleteContacts) throws SQLException {
		// Uses the same ascending-with-LIMIT pattern as loadContacts, so the deleted time ends at
		// the newest deletion read.
		access.CreatePrepareStatement(
				"SELECT crm_fk, deletion_time FROM crm_deleted WHERE deletion_time > ? ORDER BY deletion_time LIMIT ?");
		access.SetField(1, timeinfo.getLastDeletedSyncedTime());
		access.SetField(2, maxNumberOfDeleteContacts);
		ResultSet rs = access.Select();
		while (rs.next()) {
			contacts.addDeletedContact(rs.getLong("crm_fk"));
			timeinfo.setLastDeletedSyncedTime(rs.getLong("deletion_time"));
		}
	}

	/**
	 * Purges deleted rows that every data center has synced and that are older than the keep
	 * duration.
	 */
	private void cleanupDeletedContacts(ODBCAccess access, StartupProperties props) {
		// A row is purged only if it is older than both the keep window and the least synced time
		// of every data center. For example, with now at 1,000,000, a keep duration of 100,000 and
		// a least synced time of 850,000, rows before 850,000 go.
		long keepFrom = System.currentTimeMillis() - props.getDeletedContactsCleanupKeepDuration().toMillis();
		long purgeBefore = Math.min(Five9Sync.getInstance().getLeastSyncedTimeForAllDataCenters(partition_id), keepFrom);
		int batchSize = props.getDeletedContactsCleanupBatchSize();

		// Prepared once; both parameters are bound again on every loop.
		access.CreatePrepareStatement("DELETE FROM crm_deleted WHERE deletion_time < ? LIMIT ?");
		for (int loop = 0; loop < props.getDeletedContactsCleanupMaxLoopCount(); loop++) {
			access.SetField(1, purgeBefore);
			access.SetField(2, batchSize);
			int deleted = access.InsertUpdate();
			log.debug("Purged [%s] deleted contacts older than [%s] for %s", deleted, purgeBefore, getLogString());
			// A short batch means nothing older is left. Otherwise the loop stops at the
			// configured maximum loop count.
			if (deleted < batchSize) {
				break;
			}
		}
	}

	@Override
	public String getLogString() {
		return getMediumLogString();
	}

	public String getMediumLogString() {
		return String.format("tenant name[%s] partition[%s] domain[%s]", name, partition_id, domain_id);
	}

	/**
	 * The tenant's own VCC database, reached with the F9 primary credentials.
	 */
	public DBHostInfo getServerInfo() {
		DBHostInfo serverInfo = new DBHostInfo("jdbc:mysql://" + db_host + ":" + db_port + "/" + db_name);
		serverInfo.setCredential(new DBCredential(Keys.getF9PrimaryDbUser(), Keys.getF9PrimaryDbPass()));
		return serverInfo;
	}

	/**
	 * Takes effect only at doTask's next check of the flag.
	 */
	public void setStopState() {
		bStop = true;
	}

	/**
	 * Set only; nothing in this class clears it.
	 */
	public void setTenantAsFreedomInSCC() {
		bFreedomInSCC = true;
	}

	public boolean isFreedomInSCC() {
		return bFreedomInSCC;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDomain_id() {
		return domain_id;
	}

	public void setDomain_id(long domain_id) {
		this.domain_id = domain_id;
	}

	public void setAccount_id(long account_id) {
		this.account_id = account_id;
	}

	public long getPartition_id() {
		return partition_id;
	}

	public void setPartition_id(long partition_id) {
		this.partition_id = partition_id;
	}

	public String getDb_host() {
		return db_host;
	}

	public void setDb_host(String db_host) {
		this.db_host = db_host;
	}

	public String getDb_port() {
		return db_port;
	}

	public void setDb_port(String db_port) {
		this.db_port = db_port;
	}

	public String getDb_name() {
		return db_name;
	}

	public void setDb_name(String db_name) {
		this.db_name = db_name;
	}

	public boolean isUse_main() {
		return use_main;
	}

	public void setUse_main(boolean use_main) {
		this.use_main = use_main;
	}
}
