/*
 * Keeps sync timestamps for three streams (contacts, notes and deletions), each as a working value
 * and a last-successful value, plus the last committed batch size and time. Every value starts at
 * -1. Callers advance the working times while querying and call updateSuccessTS or
 * updateContactSuccessTS after a successful commit. The reset methods roll working times back to
 * the last success so the next query starts again from there.
 */
package com.dalvetec.data;

public class SyncTimeInfo {

	public SyncTimeInfo() {

	}

	public long getLastContactSyncedTime() {
		return lastContactSyncedTime;
	}

	public void setLastContactSyncedTime(long lastSyncedTime) {
		this.lastContactSyncedTime = lastSyncedTime;
	}

	public long getLastNotesSyncedTime() {
		return lastNotesSyncedTime;
	}

	public void setLastNotesSyncedTime(long lastNotesSyncedTime) {
		this.lastNotesSyncedTime = lastNotesSyncedTime;
	}

	/**
	 * This class has no getter for the notes success time, which is read only through
	 * resetLastNotesSyncedTime.
	 */
	public void setLastNotesSuccessSyncedTime(long lastNotesSuccessSyncedTime) {
		this.lastNotesSuccessSyncedTime = lastNotesSuccessSyncedTime;
	}

	public long getLastDeletedSyncedTime() {
		return lastDeletedSyncedTime;
	}

	public void setLastDeletedSyncedTime(long lastDeletedSyncedTime) {
		this.lastDeletedSyncedTime = lastDeletedSyncedTime;
	}

	public long getLastDeletedSuccessSyncedTime() {
		return lastDeletedSuccessSyncedTime;
	}

	public void setLastDeletedSuccessSyncedTime(long lastDeletedSuccessSyncedTime) {
		this.lastDeletedSuccessSyncedTime = lastDeletedSuccessSyncedTime;
	}

	public long getLastBatchSizeCommitted() {
		return lastBatchSizeCommitted;
	}

	public void setLastBatchSizeCommitted(long lastBatchSizeCommitted) {
		this.lastBatchSizeCommitted = lastBatchSizeCommitted;
	}

	public long getLastBatchCommittedTime() {
		return lastBatchCommittedTime;
	}

	public void setLastBatchCommittedTime(long lastBatchCommittedTime) {
		this.lastBatchCommittedTime = lastBatchCommittedTime;
	}

	public void setLastContactSuccessSyncedTime(long lastContactSuccessSyncedTime) {
		this.lastContactSuccessSyncedTime = lastContactSuccessSyncedTime;
	}

	public long getLastContactSuccessSyncedTime() {

		return lastContactSuccessSyncedTime;
	}

	/**
	 * Deletions are not included here and need resetLastDeletedSyncedTime separately.
	 */
	public void resetQuerySyncedTime() {

		this.resetLastContactSyncedTime();
		this.resetLastNotesSyncedTime();
	}

	public void resetLastContactSyncedTime() {
		this.lastContactSyncedTime = lastContactSuccessSyncedTime;
	}

	public void resetLastNotesSyncedTime() {
		this.lastNotesSyncedTime = lastNotesSuccessSyncedTime;
	}

	public void resetLastDeletedSyncedTime() {
		this.lastDeletedSyncedTime = lastDeletedSuccessSyncedTime;
	}

	/**
	 * Promotes all three working times to success. For example, with a contact working time of 500
	 * and a success time of 300, both become 500. Had a reset run instead, the working time would
	 * have gone back to 300.
	 */
	public void updateSuccessTS() {
		this.lastDeletedSuccessSyncedTime = lastDeletedSyncedTime;
		this.lastContactSuccessSyncedTime = lastContactSyncedTime;
		this.lastNotesSuccessSyncedTime = lastNotesSyncedTime;
	}

	public void updateContactSuccessTS() {
		this.lastContactSuccessSyncedTime = lastContactSyncedTime;
	}

	/**
	 * -1 marks a time that has never been set.
	 */
	private long lastContactSuccessSyncedTime = -1; // used to reset the querying time
	private long lastContactSyncedTime = -1;
	private long lastNotesSuccessSyncedTime = -1;
	private long lastNotesSyncedTime = -1;
	private long lastDeletedSuccessSyncedTime = -1;
	private long lastDeletedSyncedTime = -1;
	private long lastBatchSizeCommitted = -1;
	private long lastBatchCommittedTime = -1;

}
