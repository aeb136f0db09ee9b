/*
 * Pool queue whose offer refuses tasks once two are waiting, making the executor start extra
 * threads instead.
 */
package com.syratec.sync.services;

import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueue extends LinkedBlockingQueue<Runnable> {
	
	private static final long serialVersionUID = 1L;

	public TaskQueue() {
	}
	
	@Override
	public boolean offer(Runnable r) {
		
		if (this.size() <= 1) {
			return super.offer(r);
		}
		else {
			return false;
		}
	}
}
