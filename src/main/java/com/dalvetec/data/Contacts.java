/*
 * Collects contact data for a sync run in thread-safe maps keyed by numeric IDs. Field definitions
 * (custom and number fields) and a reference map of field ID to name are registered first.
 * Contacts are then added by ID, and field values, accounts and notes are attached only to
 * contacts already present. A field value is kept only when its ID and name match the reference
 * map. clearMaps empties the contact, existing and deleted maps but keeps the field definitions,
 * so one instance can carry several batches.
 */
package com.dalvetec.data;

import com.syratec.sync.data.VccCrmContact;
import com.soldarex.data.ContactInfo;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.solr.common.SolrDocument;

public class Contacts {

	/**
	 * Custom field definitions keyed by field ID. addCustomField fills it, and a later call with
	 * the same ID overwrites the earlier entry.
	 */
	private ConcurrentMap<Long, FieldData> mapOfContactFields = new ConcurrentHashMap<>();
	private ConcurrentMap<Long, FieldData> mapOfContactNumbers = new ConcurrentHashMap<>();
	/**
	 * Reference field ID to name map that checkField and checkFields compare against.
	 * setMapOfSccFields can swap in a whole new map.
	 */
	private ConcurrentMap<Long, String> mapOfSccFields = new ConcurrentHashMap<>();
	/**
	 * Contacts being built in this batch. Only entries here receive field values, accounts and
	 * notes.
	 */
	private ConcurrentMap<Long, ContactInfo> mapOfContacts = new ConcurrentHashMap<>();
	private ConcurrentMap<Long, ContactInfo> mapOfExistingContacts = new ConcurrentHashMap<>();
	/**
	 * Deleted contact IDs, stored as both key and value, so the map works as a set.
	 */
	private ConcurrentMap<Long, Long> mapOfDeletedContacts = new ConcurrentHashMap<>();

	public Contacts() {

	}

	public void addSccField(long fieldID, String fieldName) {

		mapOfSccFields.put(fieldID, fieldName);
	}

	public void addCustomField(long fieldID, String fieldName, String fieldType) {

		// Non-positive IDs and null or empty names are dropped silently, with no error.
		if (fieldID <= 0 || fieldName == null || fieldName.isEmpty()) {
			return;
		}

		// The ID is stored as a string, and checkField later turns it back into a long with
		// Long.parseLong.
		FieldData contactFieldInfo = new FieldData(String.valueOf(fieldID), fieldName, fieldType);

		mapOfContactFields.put(fieldID, contactFieldInfo);
	}

	public void addContactNumber(long fieldID, String fieldName, String fieldType) {

		if (fieldID <= 0 || fieldName == null || fieldName.isEmpty()) {
			return;
		}

		FieldData contactField = new FieldData(String.valueOf(fieldID), fieldName, fieldType);
		this.mapOfContactNumbers.put(fieldID, contactField);

	}

	/**
	 * Re-adding an existing ID replaces its ContactInfo, which discards any fields, accounts or
	 * notes already attached.
	 */
	public void addContact(VccCrmContact vccCrmContact) {

		// check for contact ID
		if (vccCrmContact.getContactId() <= 0) {
			return;
		}

		ContactInfo contactInfo = new ContactInfo(vccCrmContact.getContactId(), vccCrmContact.getCreatedTime(),
				vccCrmContact.getModifiedTime());
		this.mapOfContacts.put(vccCrmContact.getContactId(), contactInfo);
	}

	public boolean checkContact(long contactId) {
		try {
			return this.mapOfContacts.containsKey(contactId);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Existing contacts live in a separate map that checkContact never consults, so
	 * addContactInfo, addAccountToContact and addNoteToContact ignore them.
	 */
	public void addExistingContact(VccCrmContact vccCrmContact, SolrDocument doc) {

		// check for contact ID
		if (vccCrmContact.getContactId() <= 0) {
			return;
		}

		ContactInfo contactInfo = new ContactInfo(vccCrmContact.getContactId(), vccCrmContact.getCreatedTime(),
				vccCrmContact.getModifiedTime());
		contactInfo.setExistingSolrDoc(doc);

		// then add new contact
		this.mapOfExistingContacts.put(vccCrmContact.getContactId(), contactInfo);

	}

	public ConcurrentMap<Long, ContactInfo> getExistingContacts() {
		return this.mapOfExistingContacts;
	}

	/**
	 * A value is stored only if three gates pass: the contact exists, the data is non-empty, and
	 * the field matches the reference map. For example, fieldId "12" with name "Email" passes when
	 * the reference map holds 12 mapped to "email". A non-numeric or null fieldId makes checkField
	 * throw NumberFormatException to the caller.
	 */
	public void addContactInfo(long contactId, String fieldType, String fieldName, String fieldData, String fieldId) {
		if (checkContact(contactId)) {
			if (fieldData == null || fieldData.isEmpty()) {
				return;
			}
			// check fields
			if (!checkField(fieldId, fieldName)) {
				return;
			}
			this.mapOfContacts.get(contactId).addInfoToContact(fieldType, fieldName, fieldData, fieldId);
		}
	}

	public void addAccountToContact(long contactId, AuthorAccount account) {
		if (!checkContact(contactId)) {
			return;
		}
		if (account == null) {
			return;
		}
		this.mapOfContacts.get(contactId).addAccount(account);
	}

	public void addNoteToContact(long contactId, Note note) {
		if (!checkContact(contactId)) {
			return;
		}

		if (note == null) {
			return;
		}
		this.mapOfContacts.get(contactId).addNote(note);
	}

	/**
	 * Returns null when the ID was never registered or was rejected by addCustomField.
	 */
	public FieldData getCustomField(long lid) {

		FieldData refField = this.mapOfContactFields.get(lid);
		if (refField == null) {
			return null;
		} else {
			return refField;
		}
	}

	public FieldData getNumberField(long lid) {
		FieldData refField = this.mapOfContactNumbers.get(lid);
		if (refField == null) {
			return null;
		} else {
			return refField;
		}
	}

	public ConcurrentMap<Long, ContactInfo> getMapOfContacts() {
		return this.mapOfContacts;
	}

	public void clearMapOfContacts() {
		this.mapOfContacts.clear();
	}

	public ConcurrentMap<Long, ContactInfo> getMapOfExistingContacts() {
		return this.mapOfExistingContacts;
	}

	public int returnTotalCustomFields() {
		return this.mapOfContactFields.size();
	}

	public int returnTotalCustomNumbers() {
		return this.mapOfContactNumbers.size();
	}

	public int returnTotalContacts() {
		return this.mapOfContacts.size();
	}

	/**
	 * Logs each contact and then each of its field entries at debug level. Any exception is logged
	 * and not rethrown.
	 */
	public void printAllInfo() {
		LoggerI log = Log5jImp.getInstance();
		try {
			for (Map.Entry<Long, ContactInfo> entry : this.mapOfContacts.entrySet()) {
				long contactId = entry.getKey();
				ContactInfo contact = entry.getValue();

				log.debug("  contact %s", contactId);

				for (Map.Entry<String, ContactField> entryinfo : contact.getContactFieldList().entrySet()) {
					String fieldName = entryinfo.getKey();
					ContactField info = entryinfo.getValue();
					log.debug("  fieldName %s fieldData %s", fieldName, info.toString());
				}

			}
		} catch (Exception e) {
			log.exception(e, "Exception with contact info");
		}
	}

	public void addDeletedContact(long contactId) {
		mapOfDeletedContacts.put(contactId, contactId);
	}

	public ConcurrentMap<Long, Long> getMapOfDeletedContacts() {
		return mapOfDeletedContacts;
	}

	/**
	 * True only when neither custom nor number fields are registered. The reference map is not
	 * considered.
	 */
	public boolean checkMaps() {
		return mapOfContactFields.isEmpty() && mapOfContactNumbers.isEmpty();
	}

	/**
	 * Names are compared ignoring case. An ID that is absent from the reference map fails the
	 * check.
	 */
	public boolean checkField(String fieldID, String fieldName) {

		String sccFieldName = mapOfSccFields.get(Long.parseLong(fieldID));
		if (sccFieldName == null)
			return false;

		if (!sccFieldName.equalsIgnoreCase(fieldName)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns true when the reference map is null or empty, or as soon as any registered custom or
	 * number field fails checkField. It returns false only after every field matches. An exception
	 * inside the loops ends them and falls through to return false.
	 */
	public boolean checkFields() {
		LoggerI log = Log5jImp.getInstance();
		// Check if the mapOfSccFields is empty, if not empty, there are fields to check
		if (mapOfSccFields == null || mapOfSccFields.isEmpty()) {
			log.debug("mapOfSccFields is empty");
			return true;
		}

		try {
			for (Map.Entry<Long, FieldData> entry : mapOfContactFields.entrySet()) {
				FieldData f = entry.getValue();
				if (!checkField(f.getFieldId(), f.getFieldName())) {
					return true;
				}
			}

			for (Map.Entry<Long, FieldData> entry : mapOfContactNumbers.entrySet()) {
				FieldData f = entry.getValue();
				if (!checkField(f.getFieldId(), f.getFieldName())) {
					return true;
				}
			}
		} catch (Exception e) {

		}
		log.debug("return FALSE");
		return false;
	}

	/**
	 * Number fields are copied after custom fields, so if both maps hold ID 7, the number field's
	 * name wins in the result.
	 */
	public ConcurrentHashMap<String, String> getMapOfCustomFields() {
		ConcurrentHashMap<String, String> fields = new ConcurrentHashMap<>();

		for (Map.Entry<Long, FieldData> entry : mapOfContactFields.entrySet()) {
			fields.put(entry.getValue().getFieldId(), entry.getValue().getFieldName());
		}

		for (Map.Entry<Long, FieldData> entry : mapOfContactNumbers.entrySet()) {
			fields.put(entry.getValue().getFieldId(), entry.getValue().getFieldName());
		}

		return fields;
	}

	/**
	 * Returns the count of reference entries and logs nothing.
	 */
	public long printMapOfSccFields() {
		return mapOfSccFields.size();
	}

	/**
	 * Uses the same null-or-empty test that makes checkFields return true early.
	 */
	public boolean checkSccMap() {

		if (mapOfSccFields == null || mapOfSccFields.isEmpty()) {
			return true;
		} else
			return false;

	}

	/**
	 * Stores the caller's map itself, so later changes the caller makes to that map are seen here.
	 */
	public void setMapOfSccFields(ConcurrentMap<Long, String> mapOfSccFields) {
		this.mapOfSccFields = mapOfSccFields;
	}

	/**
	 * Field definitions and the reference map are left intact.
	 */
	public void clearMaps() {
		try {
			this.mapOfContacts.clear();
			this.mapOfExistingContacts.clear();
			this.mapOfDeletedContacts.clear();
		} catch (Exception e) {
		}
	}
}
