package com.syratec.sync.data;

/**
 * One row of a tenant's contact table: id, creation and modification time in ms.
 */
public class VccCrmContact {

	private long contactId;
	private long createdTime;
	private long modifiedTime;

	/**
	 * Fixed once built. ContactsTest shows that Contacts.addContact does not keep a contact with
	 * id 0.
	 */
	public VccCrmContact(long contactId, long createdTime, long modifiedTime) {
		this.contactId = contactId;
		this.createdTime = createdTime;
		this.modifiedTime = modifiedTime;
	}

	public long getContactId() {
		return contactId;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}
}
