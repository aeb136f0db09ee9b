-- A tenant's own VCC database; all times in ms.
CREATE TABLE IF NOT EXISTS crm_field (
	id BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(255) NOT NULL,
	type VARCHAR(32) NOT NULL
);

CREATE TABLE IF NOT EXISTS crm (
	id BIGINT NOT NULL PRIMARY KEY,
	creation_time BIGINT NOT NULL,
	modification_time BIGINT NOT NULL,
	KEY (modification_time)
);

CREATE TABLE IF NOT EXISTS crm_value (
	crm_fk BIGINT NOT NULL,
	field_fk BIGINT NOT NULL,
	value TEXT,
	PRIMARY KEY (crm_fk, field_fk)
);

CREATE TABLE IF NOT EXISTS crm_deleted (
	crm_fk BIGINT NOT NULL,
	deletion_time BIGINT NOT NULL,
	KEY (deletion_time)
);
