package com.soldarex.data;

/**
 * Holds one author record. The id, email and ts fields default to null, null and -1 until the
 * constructor sets them.
 */
public class AuthorData {
	
	// constructor
	public AuthorData(String id, String email, boolean bDelete, long ts, boolean hasAuthorDoc) {
		// Only the constructor sets hasAuthorDoc, since there is no setter for it.
		this.id = id;
		this.email = email;
		this.bDelete = bDelete;
		this.ts = ts;
		this.hasAuthorDoc = hasAuthorDoc;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the ts
	 */
	public long getTS() {
		return ts;
	}

	/**
	 * @param ts
	 *            the ts to set
	 */
	public void setTS(long ts) {
		this.ts = ts;
	}

	/**
	 * @return the bDelete
	 */
	public boolean isDelete() {
		return bDelete;
	}

	/**
	 * @param bDelete
	 *            the bDelete to set
	 */
	public void setDelete(boolean bDelete) {
		this.bDelete = bDelete;
	}
	
	public boolean hasAuthorDoc() {
		return hasAuthorDoc;
	}
	
	private String id = null;
	private String email = null;
	/**
	 * A value of -1 means no timestamp.
	 */
	private long ts = -1;
	private boolean bDelete = false;
	private boolean hasAuthorDoc = false;
}
