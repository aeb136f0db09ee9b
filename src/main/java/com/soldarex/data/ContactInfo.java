/*
 * Gathers a contact's fields, social accounts and notes and turns them into one Solr input
 * document, with the author as the parent and each account and note as a child document. Callers
 * fill it through addInfoToContact, addAccount and addNote, may set an SCC id, stored times and
 * the existing-document flag, and then call getSolrInputDocument. Fields live in a map keyed by
 * field id. A second map from field name to field id decides which template fields still need
 * placeholders. Whether an author document already exists decides if stored times are kept or
 * replaced by the current time.
 */
package com.soldarex.data;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.dalvetec.data.AuthorAccount;
import com.dalvetec.data.ContactField;
import com.dalvetec.data.Note;
import com.dalvetec.utils.StartupProperties;
import com.dalvetec.utils.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;

public class ContactInfo {
	private static LoggerI log = Log5jImp.getInstance();
	/**
	 * -1 means not yet known; getSolrInputDocument replaces any negative value with its contactId
	 * argument and keeps it.
	 */
	long contactId = -1;
	/**
	 * When non-empty, this replaces the numeric contact id as the Solr id, as the parent of the
	 * dummy account id and as author_id of notes.
	 */
	String SCCId = null;
	/**
	 * Keyed by field id, so a second field with the same id replaces the first.
	 */
	private ConcurrentMap<String, ContactField> contactFieldList;
	/**
	 * Maps field name to field id; a second field with the same name overwrites the id here, while
	 * both entries stay in contactFieldList.
	 */
	private ConcurrentMap<String, String> checkingList;
	private Collection<AuthorAccount> accounts;
	private Collection<Note> notes;
	/**
	 * -1 means unknown; these times are only read when an author document exists, and values of 0
	 * or less fall back to the current time.
	 */
	long creation_time = -1;
	long modification_time = -1;
	
	/**
	 * Set only through setAuthorDoc or setExistingSolrDoc.
	 */
	private boolean bAuthorDoc = false;
	
	{
		contactFieldList = new ConcurrentHashMap<String, ContactField>();
		checkingList = new ConcurrentHashMap<>();
		accounts = new ArrayList<>();
		notes = new ArrayList<>();
	}
	public ContactInfo(long contactId) {
		this.contactId = contactId;
	}

	public ContactInfo(long contactId, long creation_time, long modification_time) {
		this.contactId = contactId;
		this.creation_time = creation_time;
		this.modification_time = modification_time;
	}

	public long getContactId() {
		return contactId;
	}

	public void addInfoToContact(String fieldType, String fieldName,
			String fieldValue, String fieldId) {
		// Incomplete input is dropped silently; an empty value counts as missing, but an empty
		// name or id is accepted.
		if (fieldType == null || fieldName == null || fieldValue == null
				|| fieldValue.isEmpty() || fieldId == null)
			return;
		
		ContactField field = new ContactField(fieldType, fieldName, fieldValue, fieldId);
		contactFieldList.put(fieldId, field);
		checkingList.put(fieldName, fieldId);		
	}

	public ConcurrentMap<String, ContactField> getContactFieldList() {
		return contactFieldList;
	}
	
	public SolrInputDocument getSolrInputDocument(long tenantId,
			long contactId, long domainId, String emailCustomField,boolean filterEmail) {
		// The write is lasting: a later call with a different contactId keeps the first one.
		if(this.contactId < 0) {
			this.contactId = contactId;
		}
		
		// A contact with accounts or notes but no fields still yields null.
		if (contactFieldList.isEmpty()) {
			return null;
		}

		SolrInputDocument document = new SolrInputDocument();
		String cId = String.valueOf(this.contactId);
		try {
			
			if ((SCCId != null) && (SCCId.isEmpty() == false)) {
				cId = SCCId;
			}

			// The tenant_Id field takes domainId; tenantId is only used in the error log.
			document.addField("tenant_Id", domainId);
			document.addField("id", cId);
			document.addField("objtype", "author");
			// current time in milliseconds, used for "creation_time",
			// "modification_time" and "upd_src"
			long ms = System.currentTimeMillis();

			// with an existing SCC node the stored times are used and the
			// current time only fills in missing ones; otherwise both times
			// are the current time in seconds

			if (hasAuthorDoc()) {
				// Example: a stored creation time of 0 with ms = 1234567 gives creation_time 1234.
				long lCreationTime = getCreationTime();
				long lModificationTime = getModificationTime();

				// A stored time of 0 or less falls back to the current time in seconds.
				document.setField("creation_time", (lCreationTime > 0L) ? lCreationTime : ms / 1000L);
				document.setField("modification_time",(lModificationTime > 0L) ? lModificationTime : ms / 1000L);
				
				// The release version field is written only for contacts that already have an
				// author document.
				String five9ReleaseVersion = String.valueOf(StartupProperties.getInstance().getFive9ReleaseVersion());
				document.setField("five9Version", five9ReleaseVersion);
				
			} else {
				document.setField("creation_time", ms / 1000L);
				document.setField("modification_time", ms / 1000L);
			}

			// upd_src carries the millisecond time, while the two times above are in seconds.
			document.setField("upd_src", "fcs_s_" + ms);
			StringBuilder sbf = new StringBuilder();

			// Each field adds two Solr fields; for name "x", id "7" and value "v" the document
			// gets x=v and FIELD_NAME_ID_x=7.
			for (Map.Entry<String, ContactField> entry : contactFieldList.entrySet()) {
				String fid = Utilities.stringVal(entry.getKey()); 
				ContactField field = entry.getValue();

				// Entries whose key comes back null from stringVal are skipped.
				if(fid == null) {
					continue;
				}
				
				String alias = Utilities.stringVal(field.getFieldName());
				String val = Utilities.stringVal(field.getFieldValue());
				
				// setField replaces, so when two entries share a name the one iterated last wins,
				// and map order is not fixed.
				document.setField(alias, val);
				document.setField("FIELD_NAME_ID_" + alias, fid);
				sbf.append(String.format("%s=%s, FIELD_NAME_ID_%s=%s, "
						, alias
						, val
						, alias
						, fid));
			}
			
			// fill in the template fields the contact does not have
			addTemplateFields(document,emailCustomField);
			// Runs after addTemplateFields so that a found avatar replaces the empty placeholder
			// through setField below.
			String avatar = updateNodeAccounts(document, domainId, cId);
			
			if (avatar != null) {
				document.setField("avatar", avatar);
				sbf.append(String.format("avatar=%s", avatar));
			}

			updateNodeNotes(document, domainId, cId);
			
			log.debug("domaindId[%s] contactId[%s] - SCC author node fields: %s\n" , 
					domainId 
					, cId 
					, sbf.toString());
			
		} catch (Exception e) {
			// Any failure while building, including one from a child document, makes the method
			// return null rather than a partial document.
			log.exception(e,"Exception in preparing to add tenantId[%s] contactId[%s] domainId[%s] with emailCustomField[%s]",tenantId,contactId,domainId,emailCustomField);
			return null;
		}
		return document;
	}
		
	/**
	 * The lookups are exact and case-sensitive on checkingList, unlike
	 * checkMandatoryFieldOnMainList. A null emailCustomField makes the ConcurrentHashMap lookup
	 * throw, so getSolrInputDocument returns null.
	 */
	private void addTemplateFields(SolrInputDocument document, String emailCustomField) {
		// mantadory fields
		if (!checkMandatoryField(emailCustomField)) {
			// setField is used here, while the other placeholders use addField.
			document.setField(emailCustomField, "");
			document.setField("FIELD_NAME_ID_" + emailCustomField, "113");
		}

		if (!checkMandatoryField("influence_score")) {
			document.addField("influence_score", 0);
			document.addField("FIELD_NAME_ID_influence_score", "114");
		}

		if (!checkMandatoryField("spam_score")) {
			document.addField("spam_score", 0);
			document.addField("FIELD_NAME_ID_spam_score", "115");
		}

		if (!checkMandatoryField("enterprise_score")) {
			document.addField("enterprise_score", 0);
			document.addField("FIELD_NAME_ID_enterprise_score", "116");
		}

		if (!checkMandatoryField("gender")) {
			document.addField("gender", 0);
			document.addField("FIELD_NAME_ID_gender", "117");
		}

		if (!checkMandatoryField("birthday")) {
			document.addField("birthday", "");
			document.addField("FIELD_NAME_ID_birthday", "118");
		}

		if (!checkMandatoryField("timezone")) {
			document.addField("timezone", "");
			document.addField("FIELD_NAME_ID_timezone", "119");
		}

		if (!checkMandatoryField("bio")) {
			document.addField("bio", "");
			document.addField("FIELD_NAME_ID_bio", "120");
		}

		if (!checkMandatoryField("avatar")) {
			document.addField("avatar", "");
			document.addField("FIELD_NAME_ID_avatar", "121");
		}	

	}
	
	/**
	 * With no accounts, a single dummy child with id "<cId>.0" and type None is added and null is
	 * returned. Otherwise each account gets a child with a random UUID id, and the avatar is the
	 * first image URL whose trimmed length exceeds 5.
	 */
	private String updateNodeAccounts(
			SolrInputDocument document, 
			long domainId, 
			String contactId) {

		String avatar = null;

		if (accounts.isEmpty()) {
			
			log.debug(
					"domainId[%s] contactId[%s] - SCC adding dummy account!" 
					, domainId 
					, contactId);

			SolrInputDocument dummyAccount = new SolrInputDocument();

			// dummy node of account
			dummyAccount.addField("id", contactId + ".0");
			dummyAccount.addField("objtype", "account");
			dummyAccount.addField("type", "None");

			document.addChildDocument(dummyAccount);

		} else {
			boolean _bFound = false;
			String _handleName = null;

			log.debug(
					"domainId[%s] contactId[%s] - SCC adding accounts count[%d]..." 
					, domainId 
					, contactId
					, accounts.size());

			for (AuthorAccount account : accounts) {

				SolrInputDocument accountDocument = new SolrInputDocument();

				accountDocument.addField(
						"id", 
						Utilities.stringVal(UUID.randomUUID().toString()));
				accountDocument.addField("objtype", "account");
				accountDocument.addField(
						"type", 
						Utilities.stringVal(account.getType()));
				
				_handleName = Utilities.stringVal(account
						.getHandleName());
				
				accountDocument.addField(
						"handle_name", 
						_handleName);
				
				accountDocument.addField(
						"handle_id", 
						Utilities.stringVal(account.getHandleName()));

				// find the avatar image in all accounts
				if (_bFound == false) {
					String _imgStr = Utilities.stringVal(account.getImageURL());
					
					if (_imgStr != null) {
						// the trimmed image string must be longer than 5 characters
						if (_imgStr.trim().length() > 5) {
							_bFound = true;
							avatar = _imgStr;
						}
					}
				}
				
				accountDocument.addField(
						"image_url", 
						Utilities.stringVal(account.getImageURL()));
				accountDocument.addField(
						"update_time", 
						Utilities.longVal(account.getUpdateTime()));
				accountDocument.addField(
						"relation", 
						account.getRelation());
				accountDocument.addField(
						"profile_url", 
						Utilities.stringVal(account.getProfileURL()));

				document.addChildDocument(accountDocument);
			}// end for
		} // end if account is empty

		return avatar;
	}

	/**
	 * Adds nothing when there are no notes; each note becomes a child linked to the author through
	 * author_id.
	 */
	private void updateNodeNotes(
			SolrInputDocument document,
			long domainId,
			String contactId) {

		// add notes
		if (notes.isEmpty() == false) {
			
			log.debug(
					"domainId[%s] contactId[%s] - SCC adding notes count[%d]..."
					, domainId 
					, contactId
					, notes.size());

			long tempTime = -1;
			long _creation = -1;
			long _modification = -1;
			String _id = null;
			String _agentId = null;

			for (Note note : notes) {

				SolrInputDocument noteDocument = new SolrInputDocument();

				_id = note.getId();

				// generate an id when the note has none
				if (_id == null || _id.length() == 0 || "-1".equals(_id)) {
					_id = UUID.randomUUID().toString();
				}

				_agentId = note.getAgentId();

				// A note with no agent falls back to the contact's own id.
				if (_agentId == null || _agentId.length() == 0) {
					_agentId = contactId;
				}

				noteDocument.addField("id", Utilities.stringVal(_id));
				noteDocument.addField("objtype", "note");

				// both creation_time and modification_time take the note's
				// modification time
				tempTime = note.getModificationTime();

				_creation = tempTime;
				_modification = tempTime;

				noteDocument.addField("creation_time", _creation);
				noteDocument.addField("modification_time", _modification);
				noteDocument.addField(
						"note", 
						Utilities.stringVal(note.getNote()));
				noteDocument.addField(
						"social_item_id", 
						Utilities.stringVal(note.getSocialItemId()));
				noteDocument.addField("author_id", contactId);
				noteDocument.addField(
						"name", 
						Utilities.stringVal(note.getName()));
				noteDocument.addField(
						"agent_id", 
						Utilities.stringVal(_agentId));

				document.addChildDocument(noteDocument);
			}// end for 
		} // end if check notes is empty 
	}

	public void addAccount(AuthorAccount account) {
		accounts.add(account);
	}

	public Collection<AuthorAccount> getAccounts() {
		return accounts;
	}

	public void addNote(Note note) {
		notes.add(note);
	}

	public Collection<Note> getNotes() {
		return notes;
	}

	/**
	 * Scans every field and compares names case-insensitively; fieldName must not be null.
	 */
	public boolean checkMandatoryFieldOnMainList(String fieldName) {
		for (Map.Entry<String, ContactField> entry : contactFieldList.entrySet()) {
			ContactField val = entry.getValue();
			String key = val.getFieldName();
			if (fieldName.equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}

	private boolean checkMandatoryField(String fieldName) {
		if (checkingList.containsKey(fieldName)) {
			return true;
		} else

			return false;

	}

	private boolean checkMandatoryFieldId(String fieldId) {
		// True when any field name maps to this id.
		if (checkingList.containsValue(fieldId)) {
			return true;
		} else

			return false;
	}

	public void setSCCId(String sccId) {

		// A null id throws NullPointerException here.
		SCCId = new String(sccId);
	}

	public String getSCCId() {
		return SCCId;
	}

	public long getModificationTime() {
		return modification_time;
	}

	public void setModificationTime(long modification_time) {
		this.modification_time = modification_time;
	}

	public long getCreationTime() {
		return creation_time;
	}

	public void setCreationTime(long creation_time) {
		this.creation_time = creation_time;
	}
	
	/**
	 * Marks that the contact already has an author document in Solr.
	 */
	public void setExistingSolrDoc(SolrDocument doc) {
		// The document itself is not read; only the flag changes, which makes getSolrInputDocument
		// keep stored times.
		setAuthorDoc(true);
	}

	public void setAuthorDoc(boolean bAuthorDoc) {
		this.bAuthorDoc = bAuthorDoc;
	}
	
	public boolean hasAuthorDoc() {
		return bAuthorDoc;
	}
}
