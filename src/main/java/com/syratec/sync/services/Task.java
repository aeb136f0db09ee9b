/*
 * Unit of work run by TenantTask: init first, then doTask, with getLogString naming it in logs.
 */
package com.syratec.sync.services;

public interface Task {

	void init();
	
	void doTask();
	
	String getLogString();
}
