/*
 * Checks that the reset calls restore the values saved by updateSuccessTS, with the deleted time
 * rolled back only by its own reset.
 */
package com.dalvetec.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SyncTimeInfoTest {

	@Test
	public void resetRollsBackToTheLastSuccess() {
		SyncTimeInfo info = new SyncTimeInfo();
		info.setLastContactSyncedTime(10);
		info.setLastNotesSyncedTime(20);
		info.setLastDeletedSyncedTime(30);
		info.updateSuccessTS();

		info.setLastContactSyncedTime(11);
		info.setLastNotesSyncedTime(21);
		info.setLastDeletedSyncedTime(31);
		// After this call the contact and notes times are back at 10 and 20, while the deleted
		// time keeps 31.
		info.resetQuerySyncedTime();
		assertEquals(10, info.getLastContactSyncedTime());
		assertEquals(20, info.getLastNotesSyncedTime());
		assertEquals("deleted time is reset on its own", 31, info.getLastDeletedSyncedTime());

		info.resetLastDeletedSyncedTime();
		assertEquals(30, info.getLastDeletedSyncedTime());
	}
}
