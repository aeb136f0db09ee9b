/*
 * Holds one note of a contact, set once by the constructor and then only read. ContactsTest shows
 * how the note child uses these values: an id of -1 is replaced, a null agent id falls back to the
 * author, and the modification time becomes the child's creation time.
 */
package com.dalvetec.data;

/**
 * One note on a contact, written as a note child of the author document.
 */
public class Note {

	private String id;
	private String agentId;
	private long modificationTime;
	private String note;
	private String socialItemId;
	private String name;

	public Note(String id, String agentId, long modificationTime, String note, String socialItemId, String name) {
		this.id = id;
		this.agentId = agentId;
		this.modificationTime = modificationTime;
		this.note = note;
		this.socialItemId = socialItemId;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getAgentId() {
		return agentId;
	}

	public long getModificationTime() {
		return modificationTime;
	}

	public String getNote() {
		return note;
	}

	public String getSocialItemId() {
		return socialItemId;
	}

	public String getName() {
		return name;
	}
}
