-- Main VCC database (five9): only the tables and columns of the tenant and tenant location queries.
CREATE TABLE IF NOT EXISTS tenant (
	id BIGINT NOT NULL PRIMARY KEY,
	account_fk BIGINT,
	db_name VARCHAR(64),
	ds_name VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS account (
	id BIGINT NOT NULL PRIMARY KEY,
	contact_fk BIGINT
);

-- bit 46 of flags enables the contact sync
CREATE TABLE IF NOT EXISTS extents (
	account_fk BIGINT NOT NULL,
	flags BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS partition_domains (
	partition_fk BIGINT NOT NULL,
	domain_fk BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS domain (
	id BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(255),
	domain_host_fk BIGINT,
	bkp_domain_host_fk BIGINT
);

CREATE TABLE IF NOT EXISTS contact (
	id BIGINT NOT NULL PRIMARY KEY,
	email VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS domain_host (
	id BIGINT NOT NULL PRIMARY KEY,
	host_fk BIGINT
);

CREATE TABLE IF NOT EXISTS ha_operations (
	id BIGINT NOT NULL PRIMARY KEY,
	timestamp_ms BIGINT,
	ha_operation_type_fk INT
);

CREATE TABLE IF NOT EXISTS ha_operation_domains (
	operation_fk BIGINT NOT NULL,
	domain_fk BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS ha_operation_types (
	ordinal INT NOT NULL PRIMARY KEY,
	name VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS host (
	id BIGINT NOT NULL PRIMARY KEY,
	provider_fk BIGINT
);

CREATE TABLE IF NOT EXISTS provider (
	id BIGINT NOT NULL PRIMARY KEY,
	data_center_fk BIGINT
);

CREATE TABLE IF NOT EXISTS data_center (
	id BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS data_source (
	name VARCHAR(64) NOT NULL PRIMARY KEY,
	primary_db_server_fk BIGINT
);

CREATE TABLE IF NOT EXISTS primary_db_server (
	db_server_fk BIGINT,
	backup_db_server_fk BIGINT,
	high_availability TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS db_server (
	id BIGINT NOT NULL PRIMARY KEY,
	host VARCHAR(255),
	port VARCHAR(8),
	data_center_fk BIGINT
);
