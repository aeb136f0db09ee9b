package com.soldarex.data;

/**
 * One tenant migration handled by a soldarex WorkerThread.
 */
public class Migration {

	/**
	 * Volatile, so a stop written by another thread is seen without locking.
	 */
	private volatile boolean stopped = false;

	/**
	 * Tells the migration to stop; called when its worker stops.
	 */
	public void setStopState() {
		stopped = true;
	}
}
