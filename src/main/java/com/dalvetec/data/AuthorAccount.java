/*
 * Holds one social account of a contact. The constructor sets all six values once, and after that
 * they are only read through the getters.
 */
package com.dalvetec.data;

/**
 * One social account of a contact, written as an account child of the author document.
 */
public class AuthorAccount {

	private String type;
	private String handleName;
	private String imageURL;
	/**
	 * Kept exactly as the caller passes it; this class neither checks nor converts its unit.
	 */
	private long updateTime;
	private String relation;
	private String profileURL;

	public AuthorAccount(String type, String handleName, String imageURL, long updateTime, String relation,
			String profileURL) {
		this.type = type;
		this.handleName = handleName;
		this.imageURL = imageURL;
		this.updateTime = updateTime;
		this.relation = relation;
		this.profileURL = profileURL;
	}

	public String getType() {
		return type;
	}

	public String getHandleName() {
		return handleName;
	}

	public String getImageURL() {
		return imageURL;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getRelation() {
		return relation;
	}

	public String getProfileURL() {
		return profileURL;
	}
}
