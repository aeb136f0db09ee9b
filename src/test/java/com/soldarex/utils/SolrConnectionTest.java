/*
 * Runs SolrConnection against the Solr cluster whose ZooKeeper address comes from the sync
 * settings. The tests insert two contacts, look them up by id, by email or by either, delete one
 * together with its child documents, and write to an unreachable path. HostData.sync loads the
 * settings before getInstance reads solr_instance. Each test uses its own SolrConnection and
 * releases it with deleteConnection. documentsOf counts documents directly in the collection
 * "tenant_" plus the domain id, through a separate CloudSolrClient.
 */
package com.soldarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvetec.data.AuthorAccount;
import com.dalvetec.utils.HostData;
import com.dalvetec.utils.StartupProperties;
import com.soldarex.data.ContactInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Writes, looks up and deletes authors in a new tenant collection on the Solr host.
 */
public class SolrConnectionTest {

	/**
	 * Read once in hosts() and shared by both tests.
	 */
	private static String zkHost;

	@BeforeClass
	public static void hosts() {
		HostData.sync();
		zkHost = StartupProperties.getInstance().getSolr_instance();
	}

	private static ContactInfo contact(long id, String name, String email) {
		ContactInfo contact = new ContactInfo(id, 1000, 2000);
		contact.addInfoToContact("TEXT", "first_name", name, "1");
		contact.addInfoToContact("TEXT", "email", email, "2");
		return contact;
	}

	/**
	 * Opens and shuts down a client per count. getNumFound counts every match, not only the rows
	 * returned.
	 */
	private static long documentsOf(String collection, String query) throws Exception {
		CloudSolrClient client = new CloudSolrClient(zkHost);
		try {
			client.setDefaultCollection(collection);
			return client.query(new SolrQuery(query)).getResults().getNumFound();
		} finally {
			client.shutdown();
		}
	}

	@Test
	public void authorsAreWrittenFoundAndDeletedWithTheirChildren() throws Exception {
		// The current time as domain id gives a new collection on every run, so the counts below
		// start from an empty collection.
		long domainId = System.currentTimeMillis();
		String collection = "tenant_" + domainId;
		ConcurrentMap<Long, ContactInfo> contacts = new ConcurrentHashMap<>();
		ContactInfo ann = contact(1, "Ann", "ann@example.com");
		ann.addAccount(new AuthorAccount("twitter", "ann", "http://a/1.png", 5L, "self", "p1"));
		contacts.put(1L, ann);
		contacts.put(2L, contact(2, "Bob", "bob@example.com"));

		SolrConnection solr = new SolrConnection();
		assertTrue(solr.insertContacts(7, domainId, zkHost, contacts, true));
		// Four documents means two authors with one child each; the deletion checks below count
		// two documents per root.
		assertEquals("creates the collection, then writes authors and children", 4,
				documentsOf(collection, "*:*"));

		// Id "1" is found directly. Id "99" matches nothing, so the second lookup succeeds only
		// through Bob's email, and an unknown email fails.
		assertTrue(solr.hasContactInSolr(7, domainId, zkHost, "1", null));
		assertTrue("found by email", solr.hasContactInSolr(7, domainId, zkHost, "99", "bob@example.com"));
		assertFalse(solr.hasContactInSolr(7, domainId, zkHost, "99", "nobody@example.com"));

		SolrDocumentList byId = solr.getById(7, domainId, "1");
		assertEquals(1, byId.size());
		SolrDocument author = byId.get(0);
		assertEquals("Ann", author.getFieldValue("first_name"));
		// The avatar field holds the image URL of Ann's account, which is also her single child
		// document.
		assertEquals("http://a/1.png", author.getFieldValue("avatar"));
		assertEquals(1, author.getChildDocuments().size());
		assertEquals("2", solr.getByEmail(7, domainId, "bob@example.com").get(0).getFieldValue("id"));
		// Bob matches by id "2" and Ann matches by email, giving 2. This lookup takes no domain
		// id.
		assertEquals("by id or by email", 2, solr.getByIdOrEmail(7, "2", "ann@example.com").getNumFound());
		solr.deleteConnection();

		assertTrue(solr.deleteContacts(domainId, zkHost, Arrays.asList("1")));
		assertEquals(0, solr.getById(7, domainId, "1").size());
		// Solr sets _root_ on nested documents to their parent's id, so this counts the author
		// with its children.
		assertEquals("children go with their parent", 0, documentsOf(collection, "_root_:1"));
		assertEquals("the other author and its child stay", 2, documentsOf(collection, "_root_:2"));
		// An empty id list still returns true.
		assertTrue("an empty list sends nothing", solr.deleteContacts(domainId, zkHost, Collections.<String>emptyList()));
		solr.deleteConnection();
	}

	@Test
	public void writeToAnUnreachableClusterFails() {
		ConcurrentMap<Long, ContactInfo> contacts = new ConcurrentHashMap<>();
		contacts.put(1L, contact(1, "Ann", "ann@example.com"));
		SolrConnection solr = new SolrConnection();
		// The "/none" path under the ZooKeeper address holds no cluster, so the write returns
		// false and getErrorNum reports 3.
		assertFalse(solr.insertContacts(7, 1, zkHost + "/none", contacts, true));
		assertEquals(3, solr.getErrorNum());
		solr.deleteConnection();
	}
}
