/*
 * Tests Contacts and ContactInfo without a database. It covers matching VCC fields against the SCC
 * field map, dropping values of unknown contacts or fields, and building the Solr author document
 * with its account and note children. Each test starts from two text fields, one of them with id
 * 0, and one PHONE field.
 */
package com.dalvetec.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvetec.utils.StartupProperties;
import com.soldarex.data.ContactInfo;
import com.syratec.sync.data.VccCrmContact;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ContactsTest {

	private Contacts contacts;

	/**
	 * Creates the StartupProperties instance from sync.properties once for the class, before any
	 * test builds contacts.
	 */
	@BeforeClass
	public static void settings() {
		StartupProperties.createInstance("sync.properties");
	}

	@Before
	public void fields() {
		contacts = new Contacts();
		contacts.addCustomField(10, "first_name", "TEXT");
		// Field id 0 is added on purpose: the test below expects only two entries in the custom
		// map, so this one is dropped.
		contacts.addCustomField(0, "ignored", "TEXT");
		contacts.addContactNumber(20, "number1", "PHONE");
	}

	/**
	 * Takes alternating id and name arguments. Ids may be any Number and are turned into long, and
	 * an odd number of arguments throws ArrayIndexOutOfBoundsException.
	 */
	private static ConcurrentMap<Long, String> sccFields(Object... idAndName) {
		ConcurrentMap<Long, String> map = new ConcurrentHashMap<>();
		for (int i = 0; i < idAndName.length; i += 2) {
			map.put(((Number) idAndName[i]).longValue(), (String) idAndName[i + 1]);
		}
		return map;
	}

	@Test
	public void fieldsAreMatchedAgainstTheSccMap() {
		assertTrue("no SCC fields yet", contacts.checkFields());

		// First_Name against first_name counts as the same field, so names are compared without
		// regard to case.
		contacts.setMapOfSccFields(sccFields(10, "First_Name", 20, "number1"));
		assertFalse(contacts.checkFields());

		contacts.setMapOfSccFields(sccFields(10, "first_name", 20, "phone"));
		assertTrue("a renamed field differs", contacts.checkFields());

		contacts.setMapOfSccFields(sccFields(10, "first_name"));
		assertTrue("a field missing in SCC differs", contacts.checkFields());

		// Keys are field ids as strings. The PHONE field 20 added through addContactNumber is also
		// in this map.
		ConcurrentHashMap<String, String> custom = contacts.getMapOfCustomFields();
		assertEquals(2, custom.size());
		assertEquals("number1", custom.get("20"));
	}

	@Test
	public void onlyValuesOfKnownContactsAndSccFieldsAreKept() {
		contacts.setMapOfSccFields(sccFields(10, "first_name", 20, "number1"));
		// Contact 0 is not counted, so returnTotalContacts stays at 1.
		contacts.addContact(new VccCrmContact(1, 100, 200));
		contacts.addContact(new VccCrmContact(0, 100, 200));
		contacts.addContactInfo(1, "TEXT", "first_name", "Ann", "10");
		// Field 11 is not in the SCC map, the empty phone value is dropped, and contact 2 was
		// never added. That leaves only field 10 on contact 1.
		contacts.addContactInfo(1, "TEXT", "last_name", "Lee", "11");
		contacts.addContactInfo(1, "PHONE", "number1", "", "20");
		contacts.addContactInfo(2, "TEXT", "first_name", "Bob", "10");

		assertEquals(1, contacts.returnTotalContacts());
		ContactInfo contact = contacts.getMapOfContacts().get(1L);
		assertEquals(1, contact.getContactFieldList().size());
		assertEquals("Ann", contact.getContactFieldList().get("10").getFieldValue());

		contacts.addDeletedContact(5);
		// The repeated deletion is stored once.
		contacts.addDeletedContact(5);
		assertEquals(1, contacts.getMapOfDeletedContacts().size());
		contacts.clearMaps();
		assertEquals(0, contacts.returnTotalContacts());
		assertTrue(contacts.getMapOfDeletedContacts().isEmpty());
		assertFalse(contacts.checkMaps());
	}

	@Test
	public void authorDocumentGetsTemplateFieldsAndADummyAccount() {
		ContactInfo contact = new ContactInfo(7, 100, 200);
		// A contact with no fields yields no document at all.
		assertNull("no fields, no document", contact.getSolrInputDocument(1, 7, 3, "email", true));

		contact.addInfoToContact("TEXT", "first_name", "Ann", "10");
		contact.addInfoToContact("TEXT", "influence_score", "9", "114");
		// The third argument ends up as tenant_Id, and the fourth names the email field. That
		// field is written as an empty value with field id 113.
		SolrInputDocument doc = contact.getSolrInputDocument(1, 7, 3, "work_email", true);

		assertEquals("7", doc.getFieldValue("id"));
		assertEquals("author", doc.getFieldValue("objtype"));
		assertEquals(3L, doc.getFieldValue("tenant_Id"));
		assertEquals("Ann", doc.getFieldValue("first_name"));
		assertEquals("10", doc.getFieldValue("FIELD_NAME_ID_first_name"));
		assertEquals("", doc.getFieldValue("work_email"));
		assertEquals("113", doc.getFieldValue("FIELD_NAME_ID_work_email"));
		// influence_score given as a field keeps its string value, while spam_score defaults to
		// the integer 0.
		assertEquals("9", doc.getFieldValue("influence_score"));
		assertEquals(0, doc.getFieldValue("spam_score"));
		assertEquals("", doc.getFieldValue("avatar"));
		// a new author takes the current time in seconds
		assertTrue((Long) doc.getFieldValue("creation_time") < System.currentTimeMillis() / 100);

		List<SolrInputDocument> children = doc.getChildDocuments();
		assertEquals(1, children.size());
		// Without real accounts, one dummy child is added, with id contact id plus .0 and type
		// None.
		assertEquals("7.0", children.get(0).getFieldValue("id"));
		assertEquals("None", children.get(0).getFieldValue("type"));
	}

	@Test
	public void existingAuthorKeepsItsTimesAndTheSccIdWins() {
		// The existing contact has modification time 0 and an empty Solr document.
		contacts.addExistingContact(new VccCrmContact(7, 100, 0), new SolrDocument());
		ContactInfo contact = contacts.getExistingContacts().get(7L);
		contact.setSCCId("scc-7");
		contact.addInfoToContact("TEXT", "first_name", "Ann", "10");

		long before = System.currentTimeMillis();
		SolrInputDocument doc = contact.getSolrInputDocument(1, 7, 3, "email", true);
		// The SCC id replaces the contact id, both on the author and in the child id prefix.
		assertEquals("scc-7", doc.getFieldValue("id"));
		assertEquals(100L, doc.getFieldValue("creation_time"));
		long modified = (Long) doc.getFieldValue("modification_time");
		assertTrue("a missing time is the current time in seconds",
				modified >= before / 1000L && modified <= System.currentTimeMillis() / 1000L);
		assertEquals("9.5", doc.getFieldValue("five9Version"));
		assertEquals("scc-7.0", doc.getChildDocuments().get(0).getFieldValue("id"));
	}

	@Test
	public void avatarIsTheFirstImageLongerThanFiveCharacters() {
		ContactInfo contact = new ContactInfo(7, 100, 200);
		contact.addInfoToContact("TEXT", "first_name", "Ann", "10");
		// The padded image is passed over, so surrounding spaces do not count toward the five
		// characters and the next URL becomes the avatar.
		contact.addAccount(new AuthorAccount("twitter", "ann", "  img  ", 5L, "friend", "p1"));
		contact.addAccount(new AuthorAccount("facebook", "ann.l", "http://a/1.png", 6L, "self", "p2"));
		contact.addAccount(new AuthorAccount("linkedin", "al", "http://a/2.png", 7L, "self", "p3"));

		SolrInputDocument doc = contact.getSolrInputDocument(1, 7, 3, "email", true);
		assertEquals("http://a/1.png", doc.getFieldValue("avatar"));
		List<SolrInputDocument> children = doc.getChildDocuments();
		assertEquals(3, children.size());
		// With real accounts there is no dummy child; the first child is the first account added.
		assertNotEquals("7.0", children.get(0).getFieldValue("id"));
		assertEquals("ann", children.get(0).getFieldValue("handle_id"));
	}

	@Test
	public void notesGetAnIdAndFallBackToTheAuthor() {
		contacts.setMapOfSccFields(sccFields(10, "first_name"));
		contacts.addContact(new VccCrmContact(7, 100, 200));
		contacts.addContactInfo(7, "TEXT", "first_name", "Ann", "10");
		// Note id -1 must be replaced with a generated id, and the null agent id falls back to the
		// author id 7.
		contacts.addNoteToContact(7, new Note("-1", null, 300L, "called", "s1", "Ann"));
		contacts.addNoteToContact(7, new Note("n2", "agent9", 400L, "mailed", "s2", "Ann"));
		// Contact 8 was never added, so this note is dropped and only two note children remain.
		contacts.addNoteToContact(8, new Note("n3", "agent9", 400L, "lost", "s3", "Bob"));

		SolrInputDocument doc = contacts.getMapOfContacts().get(7L).getSolrInputDocument(1, 7, 3, "email", true);
		List<SolrInputDocument> children = doc.getChildDocuments();
		assertEquals("dummy account and two notes", 3, children.size());
		SolrInputDocument first = children.get(1);
		assertNotEquals("-1", first.getFieldValue("id"));
		assertEquals("7", first.getFieldValue("agent_id"));
		// The note's modification time becomes the child's creation_time.
		assertEquals(300L, first.getFieldValue("creation_time"));
		SolrInputDocument second = children.get(2);
		assertEquals("n2", second.getFieldValue("id"));
		assertEquals("agent9", second.getFieldValue("agent_id"));
		assertEquals("7", second.getFieldValue("author_id"));
	}
}
