package com.syratec.db;

/**
 * User name and password of one database.
 */
public class DBCredential {

	private String user;
	private String password;

	/**
	 * Both values are fixed here; there are no setters.
	 */
	public DBCredential(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
