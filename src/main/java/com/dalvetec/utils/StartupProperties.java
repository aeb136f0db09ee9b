/*
 * Loads a Java properties file into a process-wide singleton of typed settings for database
 * connections, Solr, contact sync limits and deleted-contact cleanup. createInstance must run
 * before getInstance, which otherwise returns null. The constructor reads required keys directly
 * and falls back to field or inline defaults for optional ones, and its finally block logs the
 * resulting values through printProperties even when loading fails. The f9_ keys go into a static
 * map that every instance shares, read back through getString, getInt, getLong and getBoolean.
 * Comma-separated Solr URLs are stored by index and handed out round-robin by getNextInstance
 * through a shared cursor.
 */
package com.dalvetec.utils;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class StartupProperties {

    /**
     * Kept as a String because Properties.getProperty takes a String default; a missing
     * updateTimestampThrottle key therefore parses to 15000.
     */
    private static final String DEFAULT_TIMESTAMP_THROTTLE = Long.toString(15_000L);
    /**
     * Used both as the default for deletedContactsCleanupBatchSize and as the fallback when the
     * configured value is zero or negative; larger configured values are not capped by it.
     */
    private static final int MAX_DELETED_CONTACTS_CLEANUP_BATCH_SIZE = 2_000;

    LoggerI log = Log5jImp.getInstance();
    /**
     * Static, so it is shared by every instance; each construction overwrites the eight f9_ keys,
     * and setValue adds to the same map.
     */
    private static Map<String, Object> props = new HashMap<String, Object>();
    private int serverId;
    private String location;
    private String primary_connection;
    private String primary_user;
    private String primary_password;
    private String secondary_connection;
    private String secondary_user;
    private String secondary_password;
    private String solr_instance = "";
    private String solr_collection = "";
    private String sococare_server_url = "";
    private boolean isDebug = false;
    private boolean enableForcedSync = false;
    private boolean loadFreedomTenants = false;
    /**
     * Set only by createInstance; the public constructor builds separate instances without
     * touching this reference.
     */
    private static StartupProperties cInstance = null;
    private int poolSize = 20;
    private float five9ReleaseVersion = 9.5f;
    private String solr_configName = "";
    private int numberOfReplicas = 1;
    private int NumberOfShards = 1;
    private int MaxShardsPerNode = 1;
    private boolean isCloud = true;
    /**
     * Maps position to URL, e.g. "a,b,c" becomes {0:a, 1:b, 2:c}; keys always start at 0 so
     * getNextInstance can walk them in order.
     */
    private Map<Integer, String> solrInstances = new HashMap<Integer, String>();
    /**
     * Round-robin cursor: setSolrInstances uses it while filling the map and then resets it to 0
     * for getNextInstance.
     */
    private int instanceCounter = 0;
    /**
     * Highest valid index in solrInstances; the initial 1 applies only while no URL list has been
     * loaded.
     */
    private int maxInstances = 1;
    private int maxDeleteContactBatchSize = 10000;
    private int maxNumberOfDeleteContacts = 500;
    private int maxNumberOfContacts = 500;
    private int maxContactBatchSize = 10000;
    private long updateTimestampThrottle;
    private int maxLoopCount = 3;
    private boolean bUpdateByModifiedTime = false;
    private long pollIntervalSleepPeriodMs = 10000;
    private boolean bSoldaRexEnabled = true;
    private int maxSolrFailCount = 2;
    private int maxTimeInMinutesToStopSync = 5;
    private int solrHardCommit = 1;
    private String solrCloudUser;
    private String solrCloudPass;

    // Deleted contacts cleanup properties
    private boolean deletedContactsCleanupEnabled;
    private Duration deletedContactsCleanupKeepDuration;
    private Set<String> deletedContactsCleanupEnabledPartitions;
    private Set<String> deletedContactsCleanupDisabledPartitions;
    private int deletedContactsCleanupBatchSize;
    private int deletedContactsCleanupMaxLoopCount;

    /**
     * Returns null until createInstance has run; it is not synchronized and does not load anything
     * itself.
     */
    public static StartupProperties getInstance() {
        return cInstance;
    }

    /**
     * Synchronized so concurrent first calls build only one instance; once built, later calls
     * ignore their filename and return the existing instance.
     */
    public static synchronized StartupProperties createInstance(String filename) {

        if (cInstance == null) {
            cInstance = new StartupProperties(filename);
        }
        return cInstance;
    }

    /**
     * Only IOException (missing or unreadable file) is caught here; a NumberFormatException or a
     * Duration parse error escapes to the caller after the finally block has logged what was
     * loaded so far.
     */
    public StartupProperties(String filename) {

        try {

            log.debug("*********************  StartupProperties  *************************");
            log.debug("StartupProperties - Loading file [%s]", filename);

            Properties sinkProperties = new Properties();
            try (FileInputStream in = new FileInputStream(filename)) {
                sinkProperties.load(in);
            }

            // serverId has no default: a missing or non-numeric value throws
            // NumberFormatException, which is not caught and aborts construction.
            serverId = Integer.parseInt(sinkProperties.getProperty("serverId"));
            location = sinkProperties.getProperty("location");
            primary_connection = sinkProperties.getProperty("primary_connection");
            primary_user = sinkProperties.getProperty("primary_user");
            primary_password = sinkProperties.getProperty("primary_password");
            secondary_connection = sinkProperties.getProperty("secondary_connection");
            secondary_user = sinkProperties.getProperty("secondary_user");
            secondary_password = sinkProperties.getProperty("secondary_password");
            try {
                // getProperty returns null for an absent key, so the "" initializer is replaced by
                // null here; the catch does not restore it.
                sococare_server_url = sinkProperties.getProperty("sococare_server_url");
            } catch (Exception ex) {
            }
            try {
                solr_instance = sinkProperties.getProperty("solr_instance");
            } catch (Exception ex) {
            } // can be empty
            try {
                solr_collection = sinkProperties.getProperty("solr_collection");
            } catch (Exception ex) {
            } // can be empty
            try {
                // An absent key passes null to parseInt, which throws; the catch then keeps the
                // default pool size of 20.
                poolSize = Integer.parseInt(sinkProperties.getProperty("poolSize"));
            } catch (Exception ex) {
            }
            try {
                // An absent key yields null and equalsIgnoreCase then throws NullPointerException;
                // the catch leaves the field at false.
                loadFreedomTenants = sinkProperties.getProperty("loadFreedomTenants").equalsIgnoreCase("1");
            } catch (Exception ee) {
                log.debug("Exception loading settings for freedom tenants, default is false");
            }

            // Runs after sococare_server_url is read, so Keys receives the configured value or
            // null when the key is absent.
            Keys.setServerPath(sococare_server_url);

            try {
                solr_configName = sinkProperties.getProperty("solr_configName");
            } catch (Exception eee) {
                log.debug("Exception parsing solr_configName. add it to the file ");
            }

            try {
                // Like poolSize, a missing or malformed value leaves the initial 1; the same
                // applies to NumberOfShards and MaxShardsPerNode below.
                numberOfReplicas = Integer.parseInt(sinkProperties.getProperty("numberOfReplicas"));
            } catch (Exception eee) {
                log.debug("Exception parsing numberOfReplicas. add it to the file ");
            }

            try {
                NumberOfShards = Integer.parseInt(sinkProperties.getProperty("NumberOfShards"));
            } catch (Exception eee) {
                log.debug("Exception parsing NumberOfShards. add it to the file ");
            }

            try {
                MaxShardsPerNode = Integer.parseInt(sinkProperties.getProperty("MaxShardsPerNode"));
            } catch (Exception eee) {
                log.debug("Exception parsing MaxShardsPerNode. add it to the file ");
            }

            try {
                // A missing "cloud" key throws on null and keeps the default true; any present
                // value other than "1" sets it to false.
                isCloud = sinkProperties.getProperty("cloud").equalsIgnoreCase("1");
            } catch (Exception eee) {
                log.debug("Exception parsing cloud. add it to the file ");
            }

            try {
                // setSolrInstances returns immediately on null, so a missing key leaves the map
                // empty and getNextInstance returns null.
                setSolrInstances(sinkProperties.getProperty("solrInstances"));
            } catch (Exception eee) {
                log.debug("Exception parsing cloud. add it to the file ");
            }

            updateTimestampThrottle = Long.parseLong(sinkProperties.getProperty(
                    "updateTimestampThrottle", DEFAULT_TIMESTAMP_THROTTLE));
            maxNumberOfContacts = Integer.parseInt(sinkProperties.getProperty("maxNumberOfContacts",
                    "500"));
            pollIntervalSleepPeriodMs = Long.parseLong(sinkProperties.getProperty("pollIntervalSleepPeriodMs",
                    "10000"));
            // The default "1" makes this on when the key is absent; the match uses equals, so only
            // the exact text "1" enables it.
            bSoldaRexEnabled = sinkProperties.getProperty("soldaRexEnabled", "1").equals("1");

            // Maximum number of contacts to process for each run
            maxContactBatchSize = Integer.parseInt(sinkProperties.getProperty("maxContactBatchSize",
                    "10000"));

            solrHardCommit = Integer.parseInt(sinkProperties.getProperty("solrHardCommit",
                    "1"));

            maxLoopCount = Integer.parseInt(sinkProperties.getProperty("maxLoopCount",
                    "3"));

            // Off unless the key is exactly "1"; the default "0" covers an absent key.
            bUpdateByModifiedTime = sinkProperties.getProperty("updateByModifiedTime", "0").equals("1");

            maxTimeInMinutesToStopSync = Integer.parseInt(sinkProperties.getProperty("maxTimeInMinutesToStopSync",
                    "5"));

            maxSolrFailCount = Integer.parseInt(sinkProperties.getProperty("maxSolrFailCount",
                    "2"));

            // A non-numeric value throws.
            five9ReleaseVersion = Float.parseFloat(sinkProperties.getProperty("five9ReleaseVersion",
                    "9.5"));

            maxNumberOfDeleteContacts = Integer.parseInt(sinkProperties.getProperty("maxNumberOfDeleteContacts",
                    "500"));

            maxDeleteContactBatchSize = Integer.parseInt(sinkProperties.getProperty("maxDeleteContactBatchSize",
                    "10000"));

            solrCloudUser = sinkProperties.getProperty("solrCloudUser");

            solrCloudPass = sinkProperties.getProperty("solrCloudPass");

            //////////////////////////////////////////////////////////////////////////////////////////////////
            // Deleted contacts cleanup properties
            //////////////////////////////////////////////////////////////////////////////////////////////////

            deletedContactsCleanupEnabled = Boolean.parseBoolean(sinkProperties.getProperty(
                    "deletedContactsCleanupEnabled", "true"));

            // The value must be an ISO-8601 duration such as the default "P90D" (90 days); a
            // malformed value throws from Duration.parse and is not caught.
            deletedContactsCleanupKeepDuration = Duration.parse(sinkProperties.getProperty(
                    "deletedContactsCleanupKeepDuration", "P90D"));

            // An empty default makes stringToSet return an empty set, which
            // isDeletedContactsCleanupEnabledForPartition reads as "all partitions".
            deletedContactsCleanupEnabledPartitions = stringToSet(sinkProperties.getProperty(
                    "deletedContactsCleanupEnabledPartitions", ""));

            deletedContactsCleanupDisabledPartitions = stringToSet(sinkProperties.getProperty(
                    "deletedContactsCleanupDisabledPartitions", ""));

            // The batch-size constant doubles as the default here;
            // getDeletedContactsCleanupBatchSize applies the same value again when this parse
            // gives zero or a negative number.
            deletedContactsCleanupBatchSize = Integer.parseInt(sinkProperties.getProperty(
                    "deletedContactsCleanupBatchSize", String.valueOf(MAX_DELETED_CONTACTS_CLEANUP_BATCH_SIZE)));

            deletedContactsCleanupMaxLoopCount = Integer.parseInt(sinkProperties.getProperty(
                    "deletedContactsCleanupMaxLoopCount", "5"));

            //////////////////////////////////////////////////////////////////////////////////////////////////
            // f9 properties
            //////////////////////////////////////////////////////////////////////////////////////////////////

            props.put("f9_primaryConnection", sinkProperties.getProperty("f9_primaryConnection", ""));
            // Each f9_ key defaults to "", so after a successful load getString finds every one of
            // them instead of throwing.
            props.put("f9_primaryUserName", sinkProperties.getProperty("f9_primaryUserName", ""));
            props.put("f9_primaryUserPassword", sinkProperties.getProperty("f9_primaryUserPassword", ""));
            props.put("f9_secondaryConnection", sinkProperties.getProperty("f9_secondaryConnection", ""));
            props.put("f9_secondaryUserName", sinkProperties.getProperty("f9_secondaryUserName", ""));
            props.put("f9_secondaryUserPassword", sinkProperties.getProperty("f9_secondaryUserPassword", ""));
            props.put("f9_fileSystem", sinkProperties.getProperty("f9_fileSystem", ""));
            props.put("f9_mainDbName", sinkProperties.getProperty("f9_mainDbName", ""));


            // An absent debugMode or forcedSyncEnabled key is off.
            try {
                isDebug = sinkProperties.getProperty("debugMode", "0").equalsIgnoreCase("1");
                // Keys receives each flag right after it is parsed, so a failure in a later step
                // does not undo the earlier assignment.
                Keys.setIsDebug(isDebug);
                enableForcedSync = sinkProperties.getProperty("forcedSyncEnabled", "0").equalsIgnoreCase("1");
                Keys.setForcedSyncEnabled(enableForcedSync);
            } catch (Exception ex2) {
                log.debug(" E* ForcedSyncEnabled: " + enableForcedSync);
                log.debug(" E* IS DEBUG: " + isDebug);
            }

        } catch (IOException ex) {
            // After this catch the object still exists with field defaults;
            // deletedContactsCleanupEnabled stays false, so the null partition sets are never read
            // by isDeletedContactsCleanupEnabledForPartition.
            log.exception(ex, "Exception in processing StartupProperties:");
        } finally {
            // Runs on success and on any exception, so the log shows whatever values were set,
            // including defaults.
            printProperties();
        }
    }

    /**
     * Returns an immutable empty set for null or empty input; otherwise a new mutable HashSet of
     * the non-blank tokens.
     */
    private Set<String> stringToSet(String list) {
        if (list == null || list.isEmpty()) {
            return Collections.emptySet();
        }

        Set<String> set = new HashSet<>();
        // Splits on a single space, comma or semicolon together with any whitespace around it,
        // e.g. "1, 2;3  4" gives 1, 2, 3, 4; a leading separator produces an empty first token,
        // which the isEmpty check drops.
        String[] strings = list.split("\\s*(\\s|,|;)\\s*");
        for (String s : strings) {
            s = s.trim();
            if (!s.isEmpty()) {
                set.add(s);
            }
        }

        return set;
    }

    private void printProperties() {
        // Only debug output; primary and secondary passwords are not logged, and the f9 passwords
        // below are written as asterisks.
        log.debug("StartupProperties - serverId[%s]", serverId);
        log.debug("StartupProperties - location[%s]", location);
        log.debug("");
        log.debug("StartupProperties - primary_connection[%s]", primary_connection);
        log.debug("StartupProperties - primary_user[%s]", primary_user);
        log.debug("StartupProperties - secondary_connection[%s]", secondary_connection);
        log.debug("StartupProperties - secondary_user[%s]", secondary_user);
        log.debug("StartupProperties - sococare_server_url[%s]", sococare_server_url);
        log.debug("StartupProperties - solr_instance[%s]", solr_instance);
        log.debug("StartupProperties - poolSize[%s]", poolSize);
        log.debug("");
        log.debug("StartupProperties - solr_configName[%s]", solr_configName);
        log.debug("StartupProperties - numberOfReplicas[%s]", numberOfReplicas);
        log.debug("StartupProperties - NumberOfShards[%s]", NumberOfShards);
        log.debug("StartupProperties - MaxShardsPerNode[%s]", MaxShardsPerNode);
        log.debug("StartupProperties:: updateTimestampThrottle  [%s]", updateTimestampThrottle);
        log.debug("");
        log.debug("StartupProperties - maxContactBatchSize[%s] - # of contacts to process for each run.", maxContactBatchSize);
        log.debug("StartupProperties - maxNumberOfContacts[%s] - # of contacts to sync from DB to SOLR each time.", maxNumberOfContacts);
        log.debug("StartupProperties - pollIntervalSleepPeriodMs[%s]", pollIntervalSleepPeriodMs);
        log.debug("");
        log.debug("");
        log.debug("StartupProperties - deletedContactsCleanupEnabled[%s] - whether deleted records cleanup in DB is enabled.", deletedContactsCleanupEnabled);
        log.debug("StartupProperties - deletedContactsCleanupKeepDuration[%s] - period of time to keep deleted records in DB before they are purged.", deletedContactsCleanupKeepDuration);
        log.debug("StartupProperties - deletedContactsCleanupEnabledPartitions[%s] - list of partitions for which deleted records cleanup is enabled.", deletedContactsCleanupEnabledPartitions);
        log.debug("StartupProperties - deletedContactsCleanupDisabledPartitions[%s] - list of partitions for which deleted records cleanup is disabled.", deletedContactsCleanupDisabledPartitions);
        log.debug("StartupProperties - deletedContactsCleanupBatchSize[%s] - # of DB records to delete for each run.", deletedContactsCleanupBatchSize);
        log.debug("StartupProperties - deletedContactsCleanupMaxLoopCount[%s] - # of loops to use when cleaning deleted records.", deletedContactsCleanupMaxLoopCount);
        log.debug("");
        log.debug("StartupProperties - f9_primaryConnection[%s]", props.get("f9_primaryConnection"));
        log.debug("StartupProperties - f9_primaryUserName[%s]", props.get("f9_primaryUserName"));
        // The literal "*****" is logged instead of the stored value.
        log.debug("StartupProperties - f9_primaryUserPassword[%s]", "*****");
        log.debug("StartupProperties - f9_secondaryConnection[%s]", props.get("f9_secondaryConnection"));
        log.debug("StartupProperties - f9_secondaryUserName[%s]", props.get("f9_secondaryUserName"));
        log.debug("StartupProperties - f9_primaryUserName[%s]", props.get("f9_primaryUserName"));
        log.debug("StartupProperties - f9_secondaryUserPassword[%s]", "*****");
        log.debug("StartupProperties - f9_fileSystem[%s]", props.get("f9_fileSystem"));
        log.debug("StartupProperties - f9_mainDbName[%s]", props.get("f9_mainDbName"));
        log.debug("");
        log.debug("****** StartupProperties OBSOLETE Begins ******");
        log.debug("StartupProperties - cloud[%s] - OBSOLETE", isCloud);
        log.debug("StartupProperties - instances[%s] - OBSOLETE", solrInstances);
        log.debug("StartupProperties - Debug[%s] - OBSOLETE", isDebug);
        log.debug("StartupProperties - ForcedSyncEnabled[%s] - OBSOLETE", enableForcedSync);
        log.debug("StartupProperties - LoadFreedomTenants[%s] - OBSOLETE", loadFreedomTenants);
        log.debug("StartupProperties - solr_collection[%s] - OBSOLETE", solr_collection);
        log.debug("******* StartupProperties OBSOLETE Ends *******");
    }


    /**
     * @return the serverId
     */
    public int getServerId() {
        return serverId;
    }

    /**
     * @param serverId the serverId to set
     */
    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location the location to set
     */
    public void setLocation(String location) {
        this.location = location;
    }


    /**
     * @return the primary_connection
     */
    public final String getPrimary_connection() {
        return primary_connection;
    }

    /**
     * @param primary_connection the primary_connection to set
     */
    public final void setPrimary_connection(String primary_connection) {
        this.primary_connection = primary_connection;
    }

    /**
     * @return the primary_user
     */
    public final String getPrimary_user() {
        return primary_user;
    }

    /**
     * @param primary_user the primary_user to set
     */
    public final void setPrimary_user(String primary_user) {
        this.primary_user = primary_user;
    }

    /**
     * @return the primary_password
     */
    public final String getPrimary_password() {
        return primary_password;
    }

    /**
     * @param primary_password the primary_password to set
     */
    public final void setPrimary_password(String primary_password) {
        this.primary_password = primary_password;
    }


    /**
     * @return the secondary_connection
     */
    public final String getSecondary_connection() {
        return secondary_connection;
    }

    /**
     * @param secondary_connection the secondary_connection to set
     */
    public final void setSecondary_connection(String secondary_connection) {
        this.secondary_connection = secondary_connection;
    }

    /**
     * @return the secondary_user
     */
    public final String getSecondary_user() {
        return secondary_user;
    }

    /**
     * @param secondary_user the secondary_user to set
     */
    public final void setSecondary_user(String secondary_user) {
        this.secondary_user = secondary_user;
    }

    /**
     * @return the secondary_password
     */
    public final String getSecondary_password() {
        return secondary_password;
    }

    /**
     * @param secondary_password the secondary_password to set
     */
    public final void setSecondary_password(String secondary_password) {
        this.secondary_password = secondary_password;
    }

    /**
     * @return the sococare_server_url
     */
    public final String getSococare_server_url() {
        return sococare_server_url;
    }

    /**
     * @param sococare_server_url the sococare_server_url to set
     */
    public final void setSococare_server_url(String sococare_server_url) {
        this.sococare_server_url = sococare_server_url;
    }

    public String getSolr_instance() {
        return solr_instance;
    }

    public void setSolr_instance(String solr_instance) {
        this.solr_instance = solr_instance;
    }

    public String getSolr_collection() {
        return solr_collection;
    }

    public void setSolr_collection(String solr_collection) {
        this.solr_collection = solr_collection;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }


    public boolean checkSOLR() {
        // Treats null, empty, or the literal two-quote text '' as no Solr server; only then does
        // it log and return false.
        if (solr_instance == null || solr_instance.isEmpty() || solr_instance.equalsIgnoreCase("''")) {
            log.debug(" No SOLR server configured. please add the instance url to sync.properties. Contacts will not be synced");
            return false;
        } else return true;
    }

    public boolean loadFreedomTenants() {
        return loadFreedomTenants;
    }

    public String getSolr_configName() {
        return solr_configName;
    }

    public int getNumberOfReplicas() {
        return numberOfReplicas;
    }

    public int getNumberOfShards() {
        return NumberOfShards;
    }

    public int getMaxShardsPerNode() {
        return MaxShardsPerNode;
    }

    public boolean isCloud() {
        return isCloud;
    }

    public void setSolrInstances(String urls) {
        if (urls == null) {
            return;
        }

        // Tokens are not trimmed, so "a, b" stores " b" with its leading space; an empty string
        // stores a single "" entry.
        String[] splitInstances = urls.split(",");

        for (String s : splitInstances) {
            // Keys restart at 0 on every call, so a second call overwrites earlier entries by
            // index.
            solrInstances.put(instanceCounter, s);
            instanceCounter++;

        }
        // The last index, not the count: three URLs give maxInstances 2.
        maxInstances = (instanceCounter - 1);
        // Resets the cursor so the first getNextInstance returns the entry at index 0.
        instanceCounter = 0;

    }

    /**
     * Cycles through the stored URLs: with {0:a, 1:b, 2:c} and maxInstances 2, successive calls
     * return a, b, c, a.
     */
    public String getNextInstance() {
        // Wraps the cursor once it passes the last index before the lookup, so the index read is
        // never above maxInstances.
        if (instanceCounter > maxInstances) instanceCounter = 0;
        String sInd = solrInstances.get(instanceCounter);

        // The cursor advances only on a hit; with an empty map every call returns null and the
        // cursor stays at 0.
        if (sInd != null) {
            instanceCounter++;
            return sInd;
        } else return null;

    }


    public int getMaxNumberOfDeleteContacts() {
        return maxNumberOfDeleteContacts;
    }

    public int getMaxDeleteContactBatcSize() {
        return maxDeleteContactBatchSize;
    }

    public int getMaxNumberOfContacts() {
        return maxNumberOfContacts;
    }

    public int getMaxContactBatcSize() {
        return maxContactBatchSize;
    }

    public long getPollIntervalSleepPeriodMs() {
        return pollIntervalSleepPeriodMs;
    }

    public void setPollIntervalSleepPeriodMs(long pollIntervalSleepPeriodMs) {
        this.pollIntervalSleepPeriodMs = pollIntervalSleepPeriodMs;
    }


    /**
     * Reads only the static props map, which holds the f9_ keys and anything added through
     * setValue; an unknown key throws RuntimeException instead of returning null.
     */
    public String getString(String Key) {

        if (props.containsKey(Key)) {
            // The cast assumes a String; a non-String stored through setValue makes this throw
            // ClassCastException.
            return (String) props.get(Key);
        } else throw new RuntimeException(Key + " field does not exists");

    }

    /**
     * Writes to the static map, so the value becomes visible through every instance.
     */
    public void setValue(String Key, Object Val) {
        props.put(Key, Val);
    }

    /**
     * Delegates to getString and parses the text, so a stored non-numeric value throws
     * NumberFormatException.
     */
    public int getInt(String Key) {
        if (props.containsKey(Key)) {
            return Integer.parseInt(getString(Key));
        } else throw new RuntimeException(Key + " field does not exists");
    }

    public long getLong(String Key) {
        if (props.containsKey(Key)) {
            return Long.parseLong(getString(Key));
        } else throw new RuntimeException(Key + " field does not exists");
    }

    /**
     * Uses Boolean.parseBoolean, so only "true" in any letter case gives true; "1" gives false.
     */
    public boolean getBoolean(String Key) {
        if (props.containsKey(Key)) {
            return Boolean.parseBoolean(getString(Key));
        } else throw new RuntimeException(Key + " field does not exists");

    }

    public boolean isSoldaRexEnabled() {
        return bSoldaRexEnabled;
    }

    public boolean isSolrHardCommitEabled() {
        // Only the exact value 1 counts as enabled; 0, 2 or a negative value all mean disabled.
        return solrHardCommit == 1;
    }

    public int getMaxLoopCount() {
        return maxLoopCount;
    }


    public boolean isUpdateByModifiedTime() {
        return bUpdateByModifiedTime;
    }

    public int getMaxSolrFailCount() {
        return maxSolrFailCount;
    }

    public int getMaxTimeInMinutesToStopSync() {
        return maxTimeInMinutesToStopSync;
    }

    public float getFive9ReleaseVersion() {
        return five9ReleaseVersion;
    }

    public long getUpdateTimestampThrottle() {
        return updateTimestampThrottle;
    }

    public void setUpdateTimestampThrottle(long updateTimestampThrottle) {
        this.updateTimestampThrottle = updateTimestampThrottle;
    }

    public String getSolrCloudUser() {
        return solrCloudUser;
    }

    public String getSolrCloudPass() {
        return solrCloudPass;
    }

    /**
     * The master flag comes from Boolean.parseBoolean, so only "true" in any case turns cleanup on
     * and "1" leaves it off; when off, the partition sets are not consulted.
     */
    public boolean isDeletedContactsCleanupEnabledForPartition(long partitionId) {
        if (!deletedContactsCleanupEnabled) {
            return false;
        }

        String id = String.valueOf(partitionId);
        // The disabled list always wins, and an empty enabled list means every partition. E.g.
        // enabled {} and disabled {"7"}: partition 7 gives false and 8 gives true. Enabled {"3"}:
        // only 3 gives true.
        return !deletedContactsCleanupDisabledPartitions.contains(id) &&
                (deletedContactsCleanupEnabledPartitions.isEmpty() ||
                        deletedContactsCleanupEnabledPartitions.contains(id));
    }

    public int getDeletedContactsCleanupBatchSize() {
        // Zero or negative configured values fall back to 2000; any positive value, even above
        // 2000, is returned unchanged.
        return deletedContactsCleanupBatchSize > 0 ?
                deletedContactsCleanupBatchSize : MAX_DELETED_CONTACTS_CLEANUP_BATCH_SIZE;
    }

    public Duration getDeletedContactsCleanupKeepDuration() {
        return deletedContactsCleanupKeepDuration;
    }

    public int getDeletedContactsCleanupMaxLoopCount() {
        return deletedContactsCleanupMaxLoopCount;
    }
}
