-- SCC database (SCIM): only the tables and columns that Back end's queries use.
CREATE TABLE IF NOT EXISTS contactsync (
	partitionId BIGINT NOT NULL,
	location VARCHAR(64) NOT NULL,
	lastContactSyncedTime BIGINT,
	lastNotesSyncedTime BIGINT,
	lastDeletedSyncedTime BIGINT,
	lastBatchCommittedTime BIGINT,
	lastBatchSizeCommitted BIGINT,
	PRIMARY KEY (partitionId, location)
);

-- one row per data center location that is alive
CREATE TABLE IF NOT EXISTS dbalive (
	id VARCHAR(64) NOT NULL PRIMARY KEY
);

-- which server syncs which tenant; a negative domainid marks a VCC-only tenant
CREATE TABLE IF NOT EXISTS contactsync_resources (
	tenantid BIGINT,
	partitionid BIGINT NOT NULL,
	domainid BIGINT,
	current_server INT NOT NULL
);

CREATE TABLE IF NOT EXISTS tenants (
	five9domainid BIGINT NOT NULL PRIMARY KEY,
	contactsZooKeeperHosts VARCHAR(255),
	emailCustomField VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS vcccontactsids (
	id VARCHAR(36) NOT NULL PRIMARY KEY,
	domainId VARCHAR(32) NOT NULL,
	fieldName VARCHAR(255),
	fieldId VARCHAR(32),
	KEY (domainId)
);
