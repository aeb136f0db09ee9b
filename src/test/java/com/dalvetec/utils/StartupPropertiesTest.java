/*
 * Checks StartupProperties by writing settings text to a temporary file and loading it through the
 * constructor. The tests cover defaults, parsed values, failures on required keys, cleanup
 * partition rules, round-robin Solr instances and typed reads of f9_ keys. The TemporaryFolder
 * rule gives each test new files. After the class, sync.properties is loaded again so that later
 * test classes see its values.
 */
package com.dalvetec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartupPropertiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call writes a new file and closes the writer before the constructor reads the path.
	 */
	private StartupProperties load(String text) throws IOException {
		File file = folder.newFile();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
		return new StartupProperties(file.getPath());
	}

	@AfterClass
	public static void restoreSharedKeys() {
		// the f9_ keys are shared by every instance
		new StartupProperties("sync.properties");
	}

	@Test
	public void defaultsApplyWhenOnlyServerIdIsGiven() throws IOException {
		// Only serverId is given, so every other getter must return its default. An absent
		// f9_primaryConnection reads as an empty string, not null.
		StartupProperties props = load("serverId=7\n");
		assertEquals(7, props.getServerId());
		assertEquals(20, props.getPoolSize());
		assertEquals(10000, props.getPollIntervalSleepPeriodMs());
		assertEquals(500, props.getMaxNumberOfContacts());
		assertEquals(15000, props.getUpdateTimestampThrottle());
		assertEquals(9.5f, props.getFive9ReleaseVersion(), 0.0f);
		assertTrue(props.isSolrHardCommitEabled());
		assertTrue(props.isCloud());
		assertFalse(props.loadFreedomTenants());
		assertEquals(Duration.ofDays(90), props.getDeletedContactsCleanupKeepDuration());
		assertEquals(2000, props.getDeletedContactsCleanupBatchSize());
		assertEquals(5, props.getDeletedContactsCleanupMaxLoopCount());
		assertNull(props.getSolr_instance());
		assertFalse(props.checkSOLR());
		assertEquals("", props.getString("f9_primaryConnection"));
	}

	@Test
	public void settingsFileValuesAreRead() throws IOException {
		// The unparsable poolSize=x falls back to the default of 20. The values "1" and "0" read
		// as true and false. The empty quoted solr_instance makes checkSOLR false.
		StartupProperties props = load("serverId=1\npoolSize=x\nloadFreedomTenants=1\ncloud=0\nsolrHardCommit=0\n"
				+ "solr_instance=''\nf9_primaryConnection=jdbc:x\n");
		assertEquals(20, props.getPoolSize());
		assertTrue(props.loadFreedomTenants());
		assertFalse(props.isCloud());
		assertFalse(props.isSolrHardCommitEabled());
		assertFalse(props.checkSOLR());
		assertEquals("jdbc:x", props.getString("f9_primaryConnection"));
	}

	@Test
	public void missingOrBadRequiredKeyAbortsTheLoad() throws IOException {
		try {
			load("location=dc1\n");
			fail("serverId is required");
		} catch (NumberFormatException expected) {
		}
		try {
			load("serverId=1\ndeletedContactsCleanupKeepDuration=90 days\n");
			fail("the keep duration must be ISO-8601");
		} catch (java.time.format.DateTimeParseException expected) {
		}
	}

	@Test
	public void cleanupPartitionRules() throws IOException {
		// Entries are split on commas, semicolons and runs of spaces, so "1, 2;3  4" gives 1, 2, 3
		// and 4. The disabled list removes 2, the unlisted 5 is off, and a batch size of 0 falls
		// back to 2000.
		StartupProperties props = load("serverId=1\ndeletedContactsCleanupEnabledPartitions=1, 2;3  4\n"
				+ "deletedContactsCleanupDisabledPartitions=2\ndeletedContactsCleanupBatchSize=0\n");
		assertTrue(props.isDeletedContactsCleanupEnabledForPartition(1));
		assertTrue(props.isDeletedContactsCleanupEnabledForPartition(4));
		assertFalse(props.isDeletedContactsCleanupEnabledForPartition(2));
		assertFalse(props.isDeletedContactsCleanupEnabledForPartition(5));
		assertEquals(2000, props.getDeletedContactsCleanupBatchSize());

		// With no enabled list, every partition counts as enabled.
		StartupProperties all = load("serverId=1\n");
		assertTrue(all.isDeletedContactsCleanupEnabledForPartition(5));

		// Turning the cleanup off disables even partition 1.
		StartupProperties off = load("serverId=1\ndeletedContactsCleanupEnabled=false\n");
		assertFalse(off.isDeletedContactsCleanupEnabledForPartition(1));
	}

	@Test
	public void solrInstancesAreHandedOutRoundRobin() throws IOException {
		// With "a,b", the calls cycle a, b, a. With no instances configured, the call gives null.
		StartupProperties props = load("serverId=1\nsolrInstances=a,b\n");
		assertEquals("a", props.getNextInstance());
		assertEquals("b", props.getNextInstance());
		assertEquals("a", props.getNextInstance());

		assertNull(load("serverId=1\n").getNextInstance());
	}

	@Test
	public void f9KeysAreTypedOnRead() throws IOException {
		StartupProperties props = load("serverId=1\n");
		// setValue stores strings that the typed getters parse. getBoolean gives false for "1",
		// unlike loadFreedomTenants=1 read from a file.
		props.setValue("f9_count", "12");
		props.setValue("f9_flag", "1");
		assertEquals(12, props.getInt("f9_count"));
		assertEquals(12L, props.getLong("f9_count"));
		assertFalse(props.getBoolean("f9_flag"));
		try {
			// f9_mainDbName is a known key, but its value is empty, so getInt throws
			// NumberFormatException.
			props.getInt("f9_mainDbName");
			fail("an empty f9 value is no number");
		} catch (NumberFormatException expected) {
		}
		try {
			props.getString("f9_unknown");
			fail("an unknown key throws");
		} catch (RuntimeException expected) {
		}
	}
}
