/*
 * Keeps one process-wide registry of tenants for Vcc contact sync and carries sync state between
 * two databases: the Vcc main database, reached through one lazily created shared connection, and
 * the SCC database, reached through TenantAccessManager. Tenant loading depends on call order.
 * loadSCCTenants fills mapOfSCCTenants with the partitions assigned to this server id,
 * loadFreedomTenants then adds to tenants only the Vcc partitions found in that map, and
 * verifyTenants stops and drops the tenants the map no longer lists. The remaining methods read
 * and write per-partition sync times in contactsync keyed by partition and location, custom field
 * mappings in vcccontactsids, and per-domain settings in the tenants table. The query methods open
 * an access per call and disconnect it in a finally block.
 */
package com.dalvetec.utils;

import com.syratec.db.DBCredential;
import com.syratec.db.DBHostInfo;
import com.syratec.db.Five9DBAccessSvc;
import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.dalvetec.data.SyncTimeInfo;
import com.dalvetec.data.Tenant;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Singleton whose private constructor sets up the shared database service pool; mapOfSCCTenants
 * and tenants are instance state that every caller of getInstance shares.
 */
public class Five9Sync {

    private static final LoggerI log = Log5jImp.getInstance();

    /**
     * Maps partition id to loaded tenant. loadFreedomTenants adds entries and verifyTenants
     * removes them; getTenants hands out this same map, so callers see later changes and can
     * modify it.
     */
    private final ConcurrentMap<Long, Tenant> tenants;
    
    /**
     * Static cache of domain id to the name of the contact field that holds the email. Only
     * getEmailCustomField fills it, and nothing in this class removes entries, so a value stays
     * for the life of the process.
     */
    private static ConcurrentMap<Long, String> emailCustomFieldList = new ConcurrentHashMap<>();
    /**
     * Serializes cache misses in getEmailCustomField so that concurrent misses query the SCC
     * database one at a time.
     */
    private final static Object EMAIL_LOCK = new Object();
    
    /**
     * Guards creation of vccDBConnection in loadAndGetVccODBCAccess.
     */
    private final static Object VCC_LOCK = new Object();
    /**
     * Pool service initialised in the constructor and used by getVccCustODBCAccess to get
     * per-tenant schema accesses.
     */
    private Five9DBAccessSvc five9DBSvc = Five9DBAccessSvc.getInstance();
    /**
     * Volatile so that a thread passing the unlocked null check in loadAndGetVccODBCAccess sees
     * the connection only after another thread has fully created it.
     */
    volatile DBConnection vccDBConnection = null;

    // SCC the data structure to keep the map of tenants that must be managed by Vcc in this instance
    Map<Long, Long> mapOfSCCTenants = new HashMap<>();
    
    enum fieldsNames {
        tenant_Id, id, spam_score, enterprise_score, name, first_name, last_name, email, gender, locale, influence_score, timezone, location_name, birthday, bio, accounts, topics, modification_time, creation_time, number1, number2, number3, company, street, street2, city, state, zip, country, avatar
    }

    /**
     * Runs once, through SingletonHolder. It builds the primary credentials and host from
     * StartupProperties and passes min(poolSize * 2, 100) and poolSize to the pool service. For
     * example, poolSize 30 gives 60 and 30, while poolSize 80 gives 100 and 80, so the first value
     * is capped at 100.
     */
    private Five9Sync() {
        tenants = new ConcurrentHashMap<>();

        DBCredential cred = new DBCredential(StartupProperties.getInstance().getPrimary_user(), StartupProperties.getInstance().getPrimary_password());
        DBHostInfo dbInfo = new DBHostInfo(StartupProperties.getInstance().getPrimary_connection());
        dbInfo.setCredential(cred);
        int poolSize = StartupProperties.getInstance().getPoolSize();
        five9DBSvc.init(dbInfo, Math.min(poolSize * 2, 100), poolSize);
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * runs the constructor exactly once without explicit locking, even when first calls are
     * concurrent.
     */
    private static class SingletonHolder {
        public static final Five9Sync INSTANCE = new Five9Sync();
    }

    public static Five9Sync getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public final ConcurrentMap<Long, Tenant> getTenants() {
        return tenants;
    }

    /**
     * Starts at 0 and only moves forward through setLastUserSync.
     */
    Long lastUserSync = 0L;

    public final Long getLastUserSync() {
        return lastUserSync;
    }

    /**
     * Keeps the larger value: with 100 stored, 90 is ignored and 120 replaces it. A null argument
     * throws NullPointerException when it is unboxed for the comparison.
     */
    public final void setLastUserSync(Long lastUserSync) {
        if (lastUserSync > this.lastUserSync) {
            this.lastUserSync = lastUserSync;
        }
    }

    /**
     * @brief retrieves a read access through the TenantAccessManager
     *
     * @return an access (ODBCAccess) used to execute queries
     *
     */
    public ODBCAccess getODBCAccess() {
        // Shorthand used by the SCC queries below; it passes tenant id -1 with a read connection.
        return getODBCAccess(-1L, TenantAccessManager.READ_CONNECTION);
    }

    public ODBCAccess getODBCAccess(Long tenantId, int connectionType) {
        return TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.READ_CONNECTION);
    }

    public ODBCAccess getVccODBCAccess() {
        return loadAndGetVccODBCAccess();
    }

    /**
     * Returns a new ODBCAccess on every call, each connected to the data source of the one shared
     * connection. The caller owns the access and must Disconnect it.
     */
    private ODBCAccess loadAndGetVccODBCAccess() {

            ODBCAccess access = new ODBCAccess();
            // Double-checked creation of the shared Vcc connection: the outer check avoids locking
            // on every call, the inner one stops two threads that both saw null from creating two
            // connections. The field is set only once its data source is created.
            if (vccDBConnection == null) {
                synchronized (VCC_LOCK) {
                if (vccDBConnection == null) {
                    DBConnection connection = new DBConnection();
                    connection.createODBCAccessOne(Keys.F9_MAIN_DB);
                    vccDBConnection = connection;
                    }
                }
            }

            // Runs after the check, so it uses the connection created either by this call or by an
            // earlier one.
            access.ConnectToDataSource(vccDBConnection.getDataSource());
            return access;
    }

    public ODBCAccess getVccCustODBCAccess(Tenant tenant) {
        // Delegates to the pool service set up in the constructor and picks the schema from the
        // tenant's server info; a null tenant throws here.
        return five9DBSvc.getVccODBCAccessBySchema(tenant.getServerInfo());
    }

    /**
     * Copies the Vcc primary and secondary connection settings, the file system and the main
     * database name from startup properties into the static Keys holder. It logs them with
     * passwords masked and returns whatever Keys.checkFive9Params reports about the stored values.
     */
    public boolean loadFive9DbInfo() {

        log.debug("");
        log.debug("  Loading F9 Info from properties");
        log.debug("");

        // Vcc properties
        StartupProperties props = StartupProperties.getInstance();
        Keys.setF9PrimaryConnection(props.getString("f9_primaryConnection"));
        Keys.setF9PrimaryDbUser(props.getString("f9_primaryUserName"));
        Keys.setF9PrimaryDbPass(props.getString("f9_primaryUserPassword"));
        Keys.setF9SecondaryConnection(props.getString("f9_secondaryConnection"));
        Keys.setF9SecondaryDbUser(props.getString("f9_secondaryUserName"));
        Keys.setF9SecondaryDbPass(props.getString("f9_secondaryUserPassword"));
        Keys.setFileSystem(props.getString("f9_fileSystem"));
        Keys.setMainDbName(props.getString("f9_mainDbName"));

        log.debug("");
        log.debug("F9 properties INFO:  ");
        log.debug("   %s ", Keys.getF9PrimaryConnection());
        log.debug("   %s ", Keys.getF9PrimaryDbUser());
        // The password itself is never logged; a fixed mask is printed in its place.
        log.debug("   %s ", "********");
        log.debug("");
        log.debug("   %s ", Keys.getF9SecondaryConnection());
        log.debug("   %s ", Keys.getF9SecondaryDbUser());
        log.debug("   %s ", "********");
        log.debug("");

        // Check if the property values are ok
        return Keys.checkFive9Params();

    }

    /**
     * Depends on loadSCCTenants having filled mapOfSCCTenants first: with an empty map nothing is
     * loaded, and only partitions present in the map become tenants. Partitions already loaded are
     * left as they are, so repeated calls only add new ones.
     */
    public void loadFreedomTenants() {
        log.debug("Loading tenant's info from main Vcc DB for serverId/location:%s/%s", StartupProperties.getInstance().getServerId(), StartupProperties.getInstance().getLocation());
        ODBCAccess odbcAccess = getVccODBCAccess();
        if (odbcAccess == null) {
            return;
        }

        // Returns one row per partition and domain pair, limited to extents whose flags have bit
        // 46 set. The domain host is the primary unless a backup exists and the latest HA
        // operation for the domain is neither a TO_PRIMARY type nor missing its timestamp. With no
        // HA operation at all, coalesce yields 1 and the primary is used. The database server must
        // sit in the same data center as that host's provider, and the backup server counts only
        // when high_availability is 1. Unmatched left joins leave host, port and db_name null.
        String tenantQuery = "SELECT   dbs.host as host, "
                + "\tdbs.port as port,   "
                + "\tp.db_name,  "
                + "\t\tp.id as partition_fk, p.account_fk,  "
                + "\td.id as domain_fk, d.name as domain_name,   c.email "
                + "\t\t\t\tFROM tenant as p "
                + "inner join account as a on a.id = p.account_fk  "
                + "inner join extents as e on e.account_fk = a.id   "
                + "inner join partition_domains as pd on pd.partition_fk = p.id   "
                + "inner join domain as d on d.id = pd.domain_fk   "
                + "left join contact as c on c.id = a.contact_fk   "
                + "left join domain_host as dh on dh.id =   case when d.bkp_domain_host_fk is null  then d.domain_host_fk "
                + "when coalesce(( "
                + "select case when ot.name like '%TO_PRIMARY%' then 1   when o.timestamp_ms is null then 1   "
                + " else -1  end from ha_operations as o   "
                + " inner join ha_operation_domains as od on od.operation_fk = o.id   "
                + " inner join ha_operation_types as ot on ot.ordinal = o.ha_operation_type_fk "
                + " where od.domain_fk = d.id order by o.timestamp_ms desc limit 1   "
                + "), 1) = 1     then d.domain_host_fk else d.bkp_domain_host_fk  "
                + " end   left join host as h  "
                + " on h.id = dh.host_fk   left join provider as pr   on pr.id = h.provider_fk  "
                + "left join data_source as ds on ds.name = p.ds_name  "
                + "left join primary_db_server as pdbs   on pdbs.db_server_fk = ds.primary_db_server_fk "
                + " left join db_server as dbs   on (dbs.id = pdbs.db_server_fk "
                + " or (dbs.id = pdbs.backup_db_server_fk and pdbs.high_availability = 1)  "
                + " )    and dbs.data_center_fk = pr.data_center_fk  "
                + " WHERE e.flags & ( 1 << 46) > 0 ";
        
                // The access was opened above and this return comes before the try block, so it is
                // disconnected here explicitly.
                if (mapOfSCCTenants.isEmpty()) {
                    log.debug("No tenants assigned to this resource for serverId/location:%s/%s", StartupProperties.getInstance().getServerId(), StartupProperties.getInstance().getLocation());
                    odbcAccess.Disconnect();
                    return;
                }
        
        log.info(" Vcc tenants query[%s]", tenantQuery);

        try {
            odbcAccess.CreatePrepareStatement(tenantQuery);
            ResultSet rs = odbcAccess.Select();

            String host = null;
            String port = null;
            String name = null;
            String dbN = null;
            while (rs.next()) {
                try {
                    long partition_id = rs.getLong("partition_fk");
                    
                    // Skips partitions already in the map. This keeps existing Tenant objects
                    // across reloads, and when a partition has several domains it keeps only the
                    // first row; with no ORDER BY, which domain wins depends on row order.
                    if (tenants.containsKey(partition_id))
                        continue;
                    name = rs.getString("domain_name");

                    // I should not handle this tenant so skip it and do not create it
                    if (!mapOfSCCTenants.containsKey(partition_id)) {
                        log.debug("  I should not handle this tenant name[%s]...", name);
                        continue;
                    }
            
                    Tenant tenant = new Tenant();
                    tenant.setName(name);
                    tenant.setDomain_id(rs.getLong("domain_fk"));
                    tenant.setPartition_id(partition_id);
                    tenant.setAccount_id(rs.getLong("account_fk"));
                    log.debug("  Adding this VCC tenant name[%s] to Vcc processor list", name);
                    // Defaults to true; only tenants whose SCC entry holds a negative domain id
                    // are left unmarked.
                    boolean bfreedom = true;
                    
                   // vcc only tenants are initialized in SCC with DomainId < 0
                    // if this tenant is a pure VCC then actually the domainId will be < 0

                    if (mapOfSCCTenants.get(tenant.getPartition_id()) < 0) {
                        log.debug(" this tenant is a vcc only with partition %s and domain %s", tenant.getPartition_id(), tenant.getDomain_id());
                        mapOfSCCTenants.put(tenant.getPartition_id(), tenant.getDomain_id());
                        bfreedom = false;
                    }

                    try {
                        host = rs.getString("host");
                        port = rs.getString("port");
                        dbN = rs.getString("db_name");
                    } catch (Exception exc) {
                        log.exception(exc, "Exception in retrieving host info for %s", name);
                    }
                    // If host, port or db_name is missing or empty, the tenant uses the main Vcc
                    // database instead of its own server.
                    if (host == null || host.isEmpty() || port == null || port.isEmpty()
                            || dbN == null || dbN.isEmpty()) {
                        log.debug(" Using main Vcc DB for this tenant %s", tenant.getMediumLogString());
                        tenant.setUse_main(true);
                    } else {
                        tenant.setDb_host(host);
                        tenant.setDb_name(dbN);
                        tenant.setDb_port(port);
                    }

                    // The tenant is stored before it is marked, so if setTenantAsFreedomInSCC
                    // throws, the per-row catch logs it and the tenant stays loaded but unmarked.
                    tenants.put(tenant.getPartition_id(), tenant);
                    log.debug("  * FREEDOM TENANT LOADED name %s   partitionid %s", tenant.getName(), tenant.getPartition_id());

                    if (bfreedom) {
                        tenant.setTenantAsFreedomInSCC();
                    }
                } catch (Exception exc) {
                    // Catching per row means one bad row is logged and skipped while the remaining
                    // rows still load.
                    log.exception(exc, " Exception parsing F9 Partition tenant");
                }
            }

        } catch (Exception exc) {
            log.exception(exc, "Exception in loadFreedomTenants() for serverId/location:%s/%s", StartupProperties.getInstance().getServerId(), StartupProperties.getInstance().getLocation());
        } finally {
            odbcAccess.Disconnect();
            // The logged total is the size of the whole tenants map, including tenants loaded by
            // earlier calls.
            log.debug("Total tenant's info from main Vcc DB for serverId[%s] location[%s]: %s", StartupProperties.getInstance().getServerId(), StartupProperties.getInstance().getLocation(), tenants.size());
        }
    }

    /**
     * Debug dump of the loaded tenants; a failure on one entry is ignored so the rest still print.
     */
    public void printTenants() {
        Set<Map.Entry<Long, Tenant>> set = tenants.entrySet();
        for (Map.Entry<Long, Tenant> entry : set) {
            try {
                Tenant tenant = entry.getValue();
                log.debug("Vcc tenant to be processed: name[%s] partition[%s] domain[%s] useMain[%s] dbHost[%s] dbPort[%s] dbName[%s]", tenant.getName(), tenant.getPartition_id(), tenant.getDomain_id(), tenant.isUse_main(), tenant.getDb_host(), tenant.getDb_port(), tenant.getDb_name());
            } catch (Exception exc) {
                // do nothing
            }
        }
    }
    
    /**
     * Returns lower-cased field name mapped to field id for the domain. It returns an empty map
     * when no rows match, and null when no access is available or the query fails. Rows that fail,
     * such as one with a null fieldName, are skipped silently, and names that collide after
     * lower-casing keep the last row read.
     */
    @Deprecated
    public Map<String, String> getVCCfieldIds(String tenantId, String tenantDomainId) {
        log.debug("");
        log.debug("getVCCfieldIds:  tenantId[%s] domainId[%s]", tenantId, tenantDomainId);
        log.debug("");

        ODBCAccess access = getODBCAccess(Long.getLong(tenantId), TenantAccessManager.READ_CONNECTION);
        if (access == null) {
            return null;
        }

        try {
            access.CreatePrepareStatement("SELECT fieldName, fieldId FROM vcccontactsids WHERE domainId = ?");
            access.SetField(1, String.valueOf(tenantDomainId));
            ResultSet rs = access.Select();

            Map<String, String> mapFields = new HashMap<>();
            while (rs.next()) {
                try {
                    mapFields.put(rs.getString("fieldName").toLowerCase(), rs.getString("fieldId"));
                } catch (Exception exc) {
                }

            }
            log.debug("");
            if (mapFields.isEmpty()) {
                log.debug("No custom fields for this tenant");
            }
            log.debug("");

            return mapFields;

        } catch (Exception exc) {
            log.exception(exc, "EXCEPTION: getVCCfieldIds");
            return null;
        } finally {
            access.Disconnect();
        }

    }
    
    /**
     * Clears the map first, then reloads partition id to domain id from the contactsync_resources
     * rows whose current_server is this server id. If the query fails the map is left empty or
     * partial. A following loadFreedomTenants then loads fewer tenants, and verifyTenants stops
     * every loaded tenant missing from the map.
     */
    public void loadSCCTenants() {
        log.debug("Loading domain/partition ids from SCC contactsync_resources for serverId/location:%s/%s", StartupProperties.getInstance().getServerId(), StartupProperties.getInstance().getLocation());
        mapOfSCCTenants.clear();
        ODBCAccess odbcAccess = getODBCAccess();
        if (odbcAccess == null) {
            return;
        }

        try {
            odbcAccess.CreatePrepareStatement("SELECT tenantid, partitionid, domainid "
                    + " FROM contactsync_resources WHERE current_server = ?");
            
            odbcAccess.SetField(1, StartupProperties.getInstance().getServerId());
            ResultSet rs = odbcAccess.Select();

            while (rs.next()) {
                try {
                    // Under JDBC, getLong returns 0 for SQL NULL, so a null domainid is stored as
                    // 0; loadFreedomTenants does not treat 0 as a Vcc-only marker.
                    Long domainid=  rs.getLong("domainid");
                    Long partitionid = rs.getLong("partitionid");
                    mapOfSCCTenants.put(partitionid, domainid);
                } catch (Exception exc) {
                    log.debug(" Error getting the domain id");
                }
            }
        } catch (Exception exc) {
            log.exception(exc, "Exception in loading tenant ids from contactsync_resources:");
        } finally {
            odbcAccess.Disconnect();
            log.debug("Total domain/partition ids from SCC contactsync_resources for serverId[%s] location[%s]: %d", StartupProperties.getInstance().getServerId(), StartupProperties.getInstance().getLocation(), mapOfSCCTenants.size());
        }
    }

    /**
     * Stops and removes each loaded tenant whose partition is no longer in mapOfSCCTenants, so it
     * must run after loadSCCTenants. Removing from the ConcurrentHashMap while iterating its entry
     * set does not throw ConcurrentModificationException.
     */
    public void verifyTenants() {

        Set<Map.Entry<Long, Tenant>> set = tenants.entrySet();
        for (Map.Entry<Long, Tenant> entry : set) {
            long partitionid = entry.getKey();
            if (!mapOfSCCTenants.containsKey(partitionid)) {
                Tenant tenant = entry.getValue();
                try {
                    log.debug("VccProcessor: remove tenant name[%s] domainId[%s] partitionId[%s] from VCC contact sync process", tenant.getName(), tenant.getDomain_id(), tenant.getPartition_id());
                    // set this tenant into stop mode
                    entry.getValue().setStopState();
                    // The tenant is put into stop mode before it leaves the map; if setStopState
                    // throws, the remove is skipped and the tenant stays loaded.
                    tenants.remove(partitionid);

                } catch (Exception exc) {
                    log.exception(exc, "VccProcessor: EXCEPTION in remove tenant name[%s] domainId[%s] partitionId[%s] from VCC contact sync process", tenant.getName(), tenant.getDomain_id(), tenant.getPartition_id());
                }
            }
        }
    }
    
    /**
     * Reads the cache and, on a miss, loads the value under EMAIL_LOCK, falling back to "email"
     * when the SCC value is null or empty. Example: domain 7 with an empty emailCustomField caches
     * and returns "email". The cache is not checked again inside the lock, so two threads that
     * miss together both query, one after the other, and the later put overwrites the earlier one.
     * A failed query also caches "email" for the domain.
     */
    public String getEmailCustomField(long domainId) {
        String emailCustomField = emailCustomFieldList.get(domainId);
        if (emailCustomField == null) {
            synchronized (EMAIL_LOCK) {
                emailCustomField = getEmailCustomFieldFromSccDB(domainId);
                if (emailCustomField == null || emailCustomField.length() == 0) {
                    emailCustomField = "email";                 
                }
                log.debug("Five9Sync.getEmailCustomField - Adding emailCustomField[%s] to cache for domainId[%s]", emailCustomField, domainId);
                emailCustomFieldList.put(domainId, emailCustomField);
            }
        }
        return emailCustomField;
    }
    
    /**
     * Returns null when no access is available, no row matches five9domainid, or the query fails;
     * only the first row is read.
     */
    private String getEmailCustomFieldFromSccDB(long domainId) {
        log.debug("Five9Sync.getEmailCustomField - Loading tenant's emailCustomField for domainId[%s]", domainId);

        String emailCustomField = null;
        ODBCAccess odbcAccess = getODBCAccess();
        if (odbcAccess == null) {
            return emailCustomField;
        }
        
        String emailCustomFieldQuery = "SELECT emailCustomField from tenants where five9domainid=?";        
        
        try {
            odbcAccess.CreatePrepareStatement(emailCustomFieldQuery);
            odbcAccess.SetField(1, domainId);
            ResultSet rs = odbcAccess.Select();

            // *** there is only one row       
            if (rs.next()) {
                emailCustomField = rs.getString("emailCustomField");     
            }
        } catch (Exception exc) {
            log.exception(exc, "EXCEPTION: Five9Sync.getEmailCustomField");
        } finally {
            odbcAccess.Disconnect();
        }
        // result is cached by caller
        return emailCustomField;
    }

    /**
     * Returns the smallest lastDeletedSyncedTime over all locations of the partition; for example,
     * rows 500 and 300 give 300. The result is -1 when no access is available or the read fails.
     * With no matching rows, MIN still yields one NULL row, which getLong reads as 0, so the
     * result is then 0 rather than -1.
     */
    public long getLeastSyncedTimeForAllDataCenters(long partitionid) {

        long leastSyncTime = -1;
        
        log.debug("");
        log.debug("----------------------------------------------------------------------------------------------------");
        log.debug("  Loading information about deleted synced contacts from DB");
        log.debug("");
        log.debug("\tpartition %s", partitionid);

        ODBCAccess odbcAccess = getODBCAccess();
        if (odbcAccess == null) {
            return leastSyncTime;
        }

        String queryGetLeastSyncTime = "SELECT MIN(lastDeletedSyncedTime) AS leastSyncTime "
                + "FROM contactsync "
                + "WHERE partitionId = ?";

        odbcAccess.CreatePrepareStatement(queryGetLeastSyncTime);
        odbcAccess.SetField(1, partitionid);

        // try-with-resources closes the ResultSet before the finally block disconnects the access.
        try (ResultSet rs = odbcAccess.Select()) {
            if (rs.next()) {
                leastSyncTime = rs.getLong("leastSyncTime");
            }
        } catch (Exception exc) {
            log.exception(exc, "Exception retrieving/information about SCC deleted synced contacts for partitition[%s]:", partitionid);
        } finally {
            odbcAccess.Disconnect();
        }

        return leastSyncTime;
    }
    
    
    /**
     * Reads the row for the partition at this server's location and copies each stored time into
     * both the synced and success-synced fields of the result. When no row exists it calls
     * insertContactSync and returns the SyncTimeInfo as constructed, which it also does when no
     * access is available.
     */
    public SyncTimeInfo getLastSyncedTime(long partitionid) {

        log.debug("");
        log.debug("----------------------------------------------------------------------------------------------------");
        log.debug("  Loading timestamp for contacts from DB");
        log.debug("");
        log.debug("    partition %s", partitionid);

        ODBCAccess odbcAccess = getODBCAccess();
        SyncTimeInfo timeinfo = new SyncTimeInfo();
        if (odbcAccess == null) {
            return timeinfo;
        }

        String serverLocation = StartupProperties.getInstance().getLocation();

        odbcAccess.CreatePrepareStatement("SELECT lastContactSyncedTime, lastNotesSyncedTime, "
                + " lastDeletedSyncedTime, lastBatchSizeCommitted "
                + " FROM contactsync WHERE partitionId = ? AND location = ?");
        odbcAccess.SetField(1, partitionid);
        odbcAccess.SetField(2, serverLocation);
        ResultSet rs = odbcAccess.Select();

        try {

            if (rs.next()) {
                try {
                    // All four columns are read before any setter runs, so a read failure leaves
                    // the result entirely at its constructed values.
                    long lastContactSyncedTime = rs.getLong("lastContactSyncedTime");
                    long lastNotesSyncedTime = rs.getLong("lastNotesSyncedTime");
                    long lastDeletedSyncedTime = rs.getLong("lastDeletedSyncedTime");
                    long lastBatchSizeCommitted  = rs.getLong("lastBatchSizeCommitted");
                    
                    timeinfo.setLastContactSyncedTime(lastContactSyncedTime);
                    timeinfo.setLastContactSuccessSyncedTime(lastContactSyncedTime);
                    timeinfo.setLastNotesSyncedTime(lastNotesSyncedTime);
                    timeinfo.setLastNotesSuccessSyncedTime(lastNotesSyncedTime);
                    timeinfo.setLastDeletedSyncedTime(lastDeletedSyncedTime);
                    timeinfo.setLastDeletedSuccessSyncedTime(lastDeletedSyncedTime);
                    timeinfo.setLastBatchSizeCommitted(lastBatchSizeCommitted);
                    
                } catch (Exception exc) {                   
                    log.exception(exc, "Exception retrieving/parsing SCC contactsync table for partitition[%s] location[%s]:", partitionid, serverLocation);
                }
            } else {
               // insertContactSync opens its own access, so this one stays open until the finally
               // block below.
               insertContactSync(partitionid, serverLocation);
            }

        } catch (SQLException exc) {
            log.exception(exc, "Exception in refreshing from SCC contactsync table for partitition[%s] location[%s]:", partitionid, serverLocation);
        } finally {
            odbcAccess.Disconnect();
        }

        return timeinfo;
    }
      
    /**
     * A row is inserted only if a dbalive row exists with the location as its id; without one
     * nothing is inserted and the next read will try again.
     */
    public void insertContactSync(long partitionid, String serverLocation) {
       ODBCAccess odbcAccess = getODBCAccess();       
       if (odbcAccess == null) {
          return;
       }

       try {
            odbcAccess.CreatePrepareStatement("SELECT id FROM dbalive where id = ?");
            odbcAccess.SetField(1, serverLocation);
            ResultSet rs = odbcAccess.Select();
          
            // The ids are read to the end before the insert is prepared on the same access.
            // Because of the WHERE clause, every collected id equals serverLocation.
            List<String> dbaliveids =  new ArrayList<String>();
            while (rs.next()) {                          
                  dbaliveids.add(rs.getString("id"));
            }
          
            // The insert is prepared once, and its two parameters are rebound for each id.
            odbcAccess.CreatePrepareStatement("INSERT INTO contactsync(partitionId, location) VALUES (?,?)");
            for ( String id : dbaliveids) {                
                odbcAccess.SetField(1, partitionid);
                odbcAccess.SetField(2, id);               
                odbcAccess.InsertUpdate();
            }
        } catch (SQLException exc) {
            log.exception(exc, "Exception inserting new row into contactsync table for partitition[%s] location[%s]:", partitionid, serverLocation);
        } finally {
            odbcAccess.Disconnect();
        }
    }

    
    /**
     * Writes the given times for the partition at this server's location. It changes nothing when
     * no such row exists, for example when getLastSyncedTime has not created one. It returns 0 on
     * every path, success or failure.
     */
    public long updateLastSynced(
            long partitionid, SyncTimeInfo timeinfo) {

        String serverLocation = StartupProperties.getInstance().getLocation();
        log.debug("  Update VccSYNC timestamp for partition[%s] in location[%s]: lastContactTS[%s] lastNotesTS[%s] lastDeletedTS[%s] lastBatchCommittedTS[%s] lastBatchSizeCommitted[%s]\n",
                partitionid, serverLocation, timeinfo.getLastContactSyncedTime(), timeinfo.getLastNotesSyncedTime(), timeinfo.getLastDeletedSyncedTime(), timeinfo.getLastBatchCommittedTime(), timeinfo.getLastBatchSizeCommitted());
        
        ODBCAccess access = getODBCAccess();
        if (access == null) {
            return 0L;
        }
        
        String queryTemplate = "UPDATE contactsync SET "
                + "lastContactSyncedTime = ?,"
                + "\t\t\tlastNotesSyncedTime = ?, "
                + "\t\t\tlastDeletedSyncedTime = ?,"
                + "            lastBatchCommittedTime = ?,"
                + "            lastBatchSizeCommitted = ?"
                + "          WHERE partitionId = ? AND location = ?";

        try {
            access.CreatePrepareStatement(queryTemplate);
            access.SetField(1, timeinfo.getLastContactSyncedTime());
            access.SetField(2, timeinfo.getLastNotesSyncedTime());
            access.SetField(3, timeinfo.getLastDeletedSyncedTime());
            access.SetField(4, timeinfo.getLastBatchCommittedTime());
            access.SetField(5, timeinfo.getLastBatchSizeCommitted());
            access.SetField(6, partitionid);
            access.SetField(7, serverLocation);
            access.InsertUpdate();

        } catch (Exception exc) {
            log.exception(exc, "Exception in updating VccSYNC timestamp for partition[%s] in location[%s]", partitionid, serverLocation);
            return 0;
        } finally {
            access.Disconnect();
        }
        
        return 0;
    }

    /**
     * Replaces the domain's stored custom fields: all rows for the domain are deleted, then one
     * row per map entry is inserted with a random UUID id. Keys are field ids and values are field
     * names, the same pairing loadContactsCustomFieldsFromSCC returns. A null or empty map returns
     * early, so it never clears existing rows. The loop stops at the first failing insert, and
     * this method does not restore rows already deleted or inserted.
     */
    public void updateSccCustomFields(long domainId, ConcurrentHashMap<String, String> contactCustomFieldList) {
        if (contactCustomFieldList == null || contactCustomFieldList.isEmpty()) {
            return;
        }        
        log.debug("");
        log.debug("----------------------------------------------------------------------------------------------------");
        log.debug("  Updating SCC with the contactfields for domain %s", domainId);
        log.debug("");
      
        ODBCAccess odbcAccess = getODBCAccess(-1L, TenantAccessManager.WRITE_CONNECTION);
        if (odbcAccess == null) {
            return;
        }
                
        try {
            // The domain id is bound as text here, as it is in both lookups of vcccontactsids.
            String domainIdStr = String.valueOf(domainId);

            odbcAccess.CreatePrepareStatement("DELETE FROM SCIM.vcccontactsids WHERE domainId = ?");
            odbcAccess.SetField(1, domainIdStr);
            odbcAccess.InsertUpdate();

            String insertQueryTemplate = "INSERT INTO SCIM.vcccontactsids (id, domainid, fieldName, fieldId) VALUES (?,?,?,?)";            
            for (Map.Entry<String, String> entry : contactCustomFieldList.entrySet()) {
                String fieldId = entry.getKey();
                String fieldName = entry.getValue();
                odbcAccess.CreatePrepareStatement(insertQueryTemplate);
                odbcAccess.SetField(1, UUID.randomUUID().toString());
                odbcAccess.SetField(2, domainIdStr);
                odbcAccess.SetField(3, fieldName);
                odbcAccess.SetField(4, fieldId);
                odbcAccess.InsertUpdate();
            }
        } catch (Exception exc) {
            log.exception(exc, "WARNING: Exception in updateSccCustomFields for domainId[%s]", domainId);
        } finally {
            odbcAccess.Disconnect();        
        }
    }
    
    /**
     * Returns the domain's contactsZooKeeperHosts from the tenants table when it is set. No row, a
     * null or empty value, or a failed query all fall through to the solr_instance startup
     * property. It returns null only when no access is available.
     */
    public String loadSolrInstance(long domainId) {
        log.debug("");
        log.debug(" Loading ZooKeeper URL for tenant with domainID %s", domainId);
        log.debug("");

        ODBCAccess odbcAccess = getODBCAccess();
        if (odbcAccess == null) {
            return null;
        }

        try {
            odbcAccess.CreatePrepareStatement("SELECT contactsZooKeeperHosts FROM tenants WHERE five9domainid = ?");
            odbcAccess.SetField(1, domainId);

            ResultSet rs = odbcAccess.Select();

            if (rs.next()) {
                String casZooKeeperHosts = rs.getString("contactsZooKeeperHosts");
                if (casZooKeeperHosts == null || casZooKeeperHosts.isEmpty()) {
                    // load the default system param              
                } else {
                    return casZooKeeperHosts;
                }
            }

        } catch (Exception exc) {
            log.exception(exc, "EXCEPTION: loadSolrInstance for domainId[%s]", domainId);

        } finally {
            odbcAccess.Disconnect();
        }
        
        return StartupProperties.getInstance().getSolr_instance();

    }

    /**
     * Returns field id mapped to field name for the domain, or null when no access is available. A
     * row whose fieldId cannot be read as a number is logged and skipped, duplicate ids keep the
     * last row, and a failed query returns whatever was read before the failure.
     */
    public ConcurrentMap<Long, String> loadContactsCustomFieldsFromSCC(long domainId) {

        ODBCAccess odbcAccess = getODBCAccess();
        if (odbcAccess == null) {
            return null;
        }
        
        ConcurrentMap<Long, String> customFieldList = new ConcurrentHashMap<>();

        try {
            String query = "SELECT fieldName, fieldId FROM SCIM.vcccontactsids WHERE domainId = ?";
            log.info("domainId[%s] - Vcc lookup vcccontactsids query[%s]\n", domainId, query);
            
            odbcAccess.CreatePrepareStatement(query);
            odbcAccess.SetField(1, String.valueOf(domainId));
            
            ResultSet rs = odbcAccess.Select();
            String fieldName = null;
            long fieldId = -1L;

            while (rs.next()) {
                try {
                    fieldName = rs.getString("fieldName");
                    fieldId = rs.getLong("fieldId");
                    customFieldList.put(fieldId, fieldName);
                } catch (Exception exc) {
                    log.exception(exc, " Error loading custom fields for domainId[%s]", domainId);
                }
            }
            
        } catch (Exception exc) {
            log.exception(exc, "Exception in loadContactsCustomFieldsFromSCC for domainId[%s]", domainId);
        } finally {
            odbcAccess.Disconnect();
        }

        log.debug("Vcc custom fields loaded for domainId[%s] vcccontactsids count: %d results: %s\n", domainId, customFieldList.size(), customFieldList);
        return customFieldList;
    }
    
    /**
     * Uses the same primary-or-backup domain host choice as the loadFreedomTenants query and
     * returns the data center name of that host's provider. The inner join to data_center drops
     * rows without a provider data center. When several rows match, the last one read wins; null
     * is returned when none match or the query fails.
     */
    public String getTenantLocation(long domainId, long partitionId) {
        ODBCAccess odbcAccess = getVccODBCAccess();
        if (odbcAccess == null) {
            return null;
        }
        
        String location = null;
        try {
            String query = "SELECT   dc.name as name FROM partition_domains as pd  "
                    + "inner join domain as d on d.id = pd.domain_fk   "
                    + "left join domain_host as dh on dh.id =   case when d.bkp_domain_host_fk is null  "
                    + "then d.domain_host_fk when coalesce(( "
                    + "select case when ot.name like '%TO_PRIMARY%' then 1   when o.timestamp_ms is null then 1   "
                    + " else -1  end from ha_operations as o   "
                    + " inner join ha_operation_domains as od on od.operation_fk = o.id   "
                    + " inner join ha_operation_types as ot on ot.ordinal = o.ha_operation_type_fk "
                    + " where od.domain_fk = d.id order by o.timestamp_ms desc limit 1   "
                    + "), 1) = 1     then d.domain_host_fk else d.bkp_domain_host_fk  "
                    + " end   left join host as h  "
                    + " on h.id = dh.host_fk   left join provider as pr   on pr.id = h.provider_fk  "
                    + "join data_center dc on pr.data_center_fk = dc.id WHERE pd.domain_fk=? AND pd.partition_fk=?";
            
            odbcAccess.CreatePrepareStatement(query);
            odbcAccess.SetField(1, domainId);
            odbcAccess.SetField(2, partitionId);
            
            ResultSet rs = odbcAccess.Select();

            while (rs.next()) {
                location = rs.getString("name");
            }
            
        } catch (Exception exc) {
            log.exception(exc, " Error getting tenant location for domainId[%s] partitionId[%s]", domainId, partitionId);
        } finally {
            odbcAccess.Disconnect();
        }

        log.info("domainId[%s] partitionId[%s] - getTenantLocation, result[%s]\n", domainId, partitionId, location);
        return location;
    }   
}
