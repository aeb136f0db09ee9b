/*
 * Wraps one SolrCloud client that reads and writes contact documents in a per-tenant collection
 * named "tenant_" plus a domain id. Insert, existence check and delete each create the client on
 * first use when none exists; the collection name is taken from the domain id at that moment and
 * stays until deleteConnection drops the client. Insert and existence check first make sure the
 * collection exists, creating it if needed, and this check succeeds at most once per instance.
 * Contacts are parent documents with objtype:author whose child documents are removed or returned
 * through block-join queries. Every request carries the basic-auth credentials from startup
 * properties, and failures are logged and recorded as the code returned by getErrorNum.
 */
package com.soldarex.utils;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.soldarex.data.ContactInfo;
import com.dalvetec.utils.Five9Sync;
import com.dalvetec.utils.StartupProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.response.CollectionAdminResponse;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrInputDocument;

public class SolrConnection {
	/**
	 * Read once at class load and passed as both the wait-flush and wait-searcher flags of the
	 * commit that each update request carries.
	 */
	private static final boolean HARDCOMMIT = StartupProperties.getInstance().isSolrHardCommitEabled();
	private static final String SOLR_USER = StartupProperties.getInstance().getSolrCloudUser();
	private static final String SOLR_PASS = StartupProperties.getInstance().getSolrCloudPass();

	static LoggerI log = Log5jImp.getInstance();
	static int queryTimeout = 60000; 
	CloudSolrClient server = null;
	/**
	 * Reset to -1 by getSolrServer, insert and deleteContacts; checkCollection sets 3 only when
	 * listing fails, not when creation fails.
	 */
	private int nErrorNum = -1;
	String tenantSocketUrl = "";
	String tenantCollection = "";

	/**
	 * Only renames the target, so "7" gives "tenant_7"; queries name it per request and insert
	 * re-applies it as the client default, but a client that already exists is not rebuilt.
	 */
	public void setTenantCollecion(String tid) {
		tenantCollection = "tenant_" + tid;
	}

	/**
	 * Set only after the collection is found or created, so later inserts and checks skip the
	 * admin round trip.
	 */
	boolean collectionChecked = false;

	/**
	 * The client takes the current tenantCollection as its default, so callers set the name before
	 * calling; on a blank host or a construction error the previous client value is kept and only
	 * a log line is written.
	 */
	public void getSolrServer(String SolrCloudHost) {
		try {
			nErrorNum = -1;
			if (SolrCloudHost == null || SolrCloudHost.isEmpty()) {
				log.error("HOST CAN NOT BE NULL");
				return;
			}
			server = new CloudSolrClient(SolrCloudHost);
			server.setDefaultCollection(tenantCollection);
			log.debug("GetSolrServer function with zk %s and collection %s", SolrCloudHost, tenantCollection);
		} catch (Exception ex) {
			log.exception(ex, "SolrConnection.getSolrServer - Exception in creating SOLR instance for %s", SolrCloudHost);
		}
	}

	/**
	 * Documents are stamped with tenantId, while a newly created client targets the collection
	 * built from domainId; an empty map, or one whose contacts all yield null documents, returns
	 * true without connecting.
	 */
	public boolean insertContacts(long tenantId, long domainId, String tenantSocketUrl, ConcurrentMap<Long, ContactInfo> contacts, boolean updateChildren) {
		try {
			log.debug("");
			log.debug(" TOTAL SCC CONTACTS TO INSERT for collection[%s]: %s", "tenant_" + domainId, contacts.size());
			log.debug("");

			Collection<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
			// Looked up once per batch, handed to every document builder and passed on to insert,
			// where it is only logged.
			String customEmailField = Five9Sync.getInstance().getEmailCustomField(domainId);
			for (Map.Entry<Long, ContactInfo> contact_o : contacts.entrySet()) {
				Long id = contact_o.getKey();
				ContactInfo c = contact_o.getValue();
				SolrInputDocument doc = c.getSolrInputDocument(tenantId, id, domainId, customEmailField, updateChildren);
				if (doc != null)
					docs.add(doc);
			}

			if (docs.size() <= 0) {
				log.debug("tenantId[%s] domainId[%s] has no document to insert.", tenantId, domainId);
				return true;
			}

			// Connects lazily; when a client already exists, tenantCollection and the stored URL
			// are left as they are, even for another domain.
			if (server == null) {
				tenantCollection = "tenant_" + domainId;
				this.tenantSocketUrl = tenantSocketUrl; 
				getSolrServer(this.tenantSocketUrl);
			}

			// Short-circuits, so checkCollection runs only until it has succeeded once; a false
			// result aborts the insert with nothing sent.
			if (!collectionChecked && !checkCollection()) {
				return false;
			}

			 log.debug("INSERT");
			return insert(tenantId, domainId, customEmailField, docs);
		} catch (Exception ex) {
			log.exception(ex, "Exception insertContacts contacts for tenantId[%s] domainId[%s]", tenantId, domainId);
			return false;
		}
	}

	/**
	 * Lists the cluster's collections and, when the target is absent, creates it with the config
	 * name, replication factor, shard count and max shards per node from startup properties; a
	 * failed creation returns false without marking the check done, so the next call retries.
	 */
	private boolean checkCollection() {
		try {
			CollectionAdminRequest.List collectionListRequest = new CollectionAdminRequest.List();
			collectionListRequest.setBasicAuthCredentials(SOLR_USER,SOLR_PASS);
			CollectionAdminResponse response = collectionListRequest.process(server);
			// The cast expects the list response to hold the names as an ArrayList under
			// "collections"; any other shape throws into the outer catch, which records code 3.
			ArrayList<String> collections = (ArrayList<String>) response.getResponse().get("collections");

			boolean collectionFound = false;

			for(String collName : collections) {
				if(tenantCollection.equals(collName)) {
					collectionFound = true;
					log.debug("Collection already exists {%s}\n", tenantCollection);
					break;
				}
			}

			//this will create the tenant collection.
			if (!collectionFound) {
				log.debug(" COLLECTION DOES NOT EXIST");
				log.debug("Creating collection {%s}\n", tenantCollection);

				try {
					CollectionAdminRequest.Create create = new CollectionAdminRequest.Create();
					create.setBasicAuthCredentials(SOLR_USER,SOLR_PASS);
					create.setCollectionName(tenantCollection);
					create.setConfigName(StartupProperties.getInstance().getSolr_configName());
					create.setReplicationFactor(StartupProperties.getInstance().getNumberOfReplicas());
					create.setNumShards(StartupProperties.getInstance().getNumberOfShards());
					create.setMaxShardsPerNode(StartupProperties.getInstance().getMaxShardsPerNode());

					CollectionAdminResponse creationResponse = create.process(server);

					if (!creationResponse.isSuccess()) {
						log.debug("Unable to create collection {%s}\n", tenantCollection);
						return false;					
					}
				}
				catch(Exception ex) {
					log.exception(ex, "Exception in creating collection[%s]", tenantCollection);
					return false;
				}
			}
			collectionChecked = true;
			return true;
		} catch (Exception ex) {
			nErrorNum = 3;
			log.exception(ex, "Exception in checking for collection[%s]", tenantCollection);
		}
		return false;
	}

	/**
	 * Can also be called directly, but returns false at once without a client and never checks the
	 * collection; the default collection is re-applied in case setTenantCollecion changed the name
	 * after connecting.
	 */
	public boolean insert(long tenantId, long domainId, String emailKey, Collection<SolrInputDocument> docs) {
		if (server == null)
			return false;
		nErrorNum = -1;
		try {
			server.setDefaultCollection(tenantCollection);
			UpdateRequest updateRequest = new UpdateRequest();
			updateRequest.setBasicAuthCredentials(SOLR_USER,SOLR_PASS);
			// The commit travels in the same request as the added documents, so they are committed
			// as part of this one call.
			updateRequest.setAction(AbstractUpdateRequest.ACTION.COMMIT, HARDCOMMIT, HARDCOMMIT);
			updateRequest.add(docs);
			UpdateResponse rsp = updateRequest.process(server);
			log.debug("  SCC Sync - SOLR STATUS INSERT for collection[%s] tenantId[%s] domainId[%s] customEmailField[%s] count[%d]: %s  ", tenantCollection, tenantId, domainId, emailKey, docs.size(), rsp.getStatus());
			return true;
		} catch (SolrServerException | SolrException ex) {
			// Solr's "missing content stream" complaint about an empty body is only logged and
			// leaves the code at -1, yet the method still returns false.
			if (ex.getMessage().indexOf("missing content stream") > -1) {
				log.debug("Warning: SOLR complains about empty inserted collection[%s] for tenantId[%s] domainId[%s] emailCustomField[%s]:", tenantCollection, tenantId, domainId, emailKey);
			} else {
				nErrorNum = 2;
				log.exception(ex, "Exception in SCC Sync SOLR insert for collection[%s] tenantId[%s] domainId[%s] customEmailField[%s]:", tenantCollection, tenantId, domainId, emailKey);
			}
		} catch (Exception ex) {
			nErrorNum = 3;
			log.exception(ex, "Exception inserting collection[%s] for tenantId[%s] domainId[%s] emailCustomField[%s]:", tenantCollection, tenantId, domainId, emailKey);
		}
		return false;
	}

	/**
	 * Looks up by contact id first and, only when that finds nothing and the email is non-blank,
	 * by email in the domain's custom field; if the collection check fails the answer is true, and
	 * if an exception escapes it is false.
	 */
	public boolean hasContactInSolr(long tenantId, long domainId, String tenantSocketUrl, String contactId, String email) {
		try {
			log.debug("Check if SCC contactId[%s] email[%s] for domainId[%s] exists in SOLR...", contactId, email, domainId);

			if (server == null) {
				tenantCollection = "tenant_" + domainId;
				this.tenantSocketUrl = tenantSocketUrl;
				getSolrServer(this.tenantSocketUrl);
			}

			if (!collectionChecked && !checkCollection()) {
				return true;
			}

			SolrDocumentList results = getById(tenantId, domainId, contactId);
			boolean exist = ((results != null && results.size() > 0));

			if (!exist) {
				if (email != null && !email.trim().isEmpty()) {
					results = getByEmail(tenantId, domainId, email);
					exist = ((results != null && results.size() > 0));
				}
			}

			log.debug("SCC contact %s in SOLR contactId[%s] email[%s] for domainId[%s]", (exist ? "found" : "not found"), contactId, email, domainId);
			return exist;
		} catch (Exception ew) {
			log.exception(ew, "SolrConnection.hasContactInSolr - Exception due to");
		}
		return false;
	}

	/**
	 * Unlike the other lookups this never connects lazily and matches the fixed field "email"
	 * instead of the domain's custom field; the filter goes in as a separate parameter that the
	 * parent query refers to as $parentFilter.
	 */
	public SolrDocumentList getByIdOrEmail(long tenantId, String contactId, String email) {
		String parentFilter = String.format("(id:%s OR email:%s) AND objtype:author", escapeTerm(contactId), escapeTerm(email));
		String scclinkQuery = "{!parent which=$parentFilter}";
		// The child transformer attaches the parent's account children, leaving out those with
		// type:none.
		String idQQL = "*,[child parentFilter=objtype:author childFilter=\"objtype:account AND NOT type:none\"]";

		QueryResponse response = null;
		SolrDocumentList results = null;
		try {
			SolrQuery query = new SolrQuery();
			log.debug(parentFilter);
			query.setQuery(scclinkQuery);
			query.set("parentFilter", parentFilter);
			query.set("defType", "edismax");
			query.setParam("fl", idQQL);
			query.setStart(0);
			// At most one parent comes back; on any exception the result is null, which callers
			// have to treat as not found.
			query.setRows(1);
			query.set("collection", tenantCollection);

			QueryRequest queryrequest = new QueryRequest(query);
			queryrequest.setBasicAuthCredentials(SOLR_USER, SOLR_PASS);
			response = queryrequest.process(server);
			results = response.getResults();
		} catch (Exception ex) {
			log.exception(ex, "Exception solr server while querying domainId[%s] email[%s]", tenantId, email);
		}
		return results;
	}

	/**
	 * The field name from the email settings goes into the filter unescaped; only the email value
	 * is escaped.
	 */
	public SolrDocumentList getByEmail(long tenantId, long domainId, String email) {
		final String customEmailField = Five9Sync.getInstance().getEmailCustomField(domainId);
		String parentFilter = String.format("%s:%s AND objtype:author", customEmailField, escapeTerm(email));
		String scclinkQuery = "{!parent which=$parentFilter}";
		String idQQL = "*,[child parentFilter=objtype:author childFilter=\"objtype:account AND NOT type:none\"]";

		QueryResponse response = null;
		SolrDocumentList results = null;
		try {
			SolrQuery query = new SolrQuery();
			log.debug("Search SOLR by email for tenantId[%s] domainId[%s]: %s", tenantId, domainId, parentFilter);
			query.setQuery(scclinkQuery);
			query.set("parentFilter", parentFilter);
			query.set("defType", "edismax");
			query.setParam("fl", idQQL);
			query.setStart(0);
			query.setRows(1);
			query.set("collection", tenantCollection);

			QueryRequest queryrequest = new QueryRequest(query);
			queryrequest.setBasicAuthCredentials(SOLR_USER, SOLR_PASS);
			response = queryrequest.process(server);
			results = response.getResults();
		} catch (Exception ex) {
			log.exception(ex, "Exception solr server while querying tenantId[%s] domainId[%s] email[%s]", tenantId, domainId, email);
		}
		return results;
	}

	public SolrDocumentList getById(long tenantId, long domainId, String contactId) {
		String parentFilter = String.format("id:%s AND objtype:author", escapeTerm(contactId));
		String scclinkQuery = "{!parent which=$parentFilter}";
		// Unlike the email lookups, note children are attached along with every account child.
		String idQQL = "*,[child parentFilter=objtype:author childFilter=\"objtype:(account OR note)\"]";

		QueryResponse response = null;
		SolrDocumentList results = null;
		try {
			SolrQuery query = new SolrQuery();
			log.debug("Search SOLR by id for tenantId[%s] domainId[%s]: %s", tenantId, domainId, parentFilter);
			query.setQuery(scclinkQuery);
			query.set("parentFilter", parentFilter);
			query.set("defType", "edismax");
			query.setParam("fl", idQQL);
			query.setStart(0);
			query.setRows(1);
			query.set("collection", tenantCollection);

			QueryRequest queryrequest = new QueryRequest(query);
			queryrequest.setBasicAuthCredentials(SOLR_USER, SOLR_PASS);
			response = queryrequest.process(server);
			results = response.getResults();
		} catch (Exception ex) {
			log.exception(ex, "Exception solr server while querying tenantId[%s] domainId[%s] contactId[%s]", tenantId, domainId, contactId);
		}
		return results;
	}

	/**
	 * Clearing the client means the next insert, check or delete reconnects and recomputes the
	 * collection name from its own domain id.
	 */
	public void deleteConnection() {
		try {
			if (server == null)
				return;
			server.shutdown();
			server = null;
		} catch (Exception ex) {
			log.exception(ex, "Exception in closing SOLR connection for collection[%s]", tenantCollection);
		}
	}

	// -1 success, 2 could not insert, 3 other SOLR error
	public int getErrorNum() {
		return nErrorNum;
	}

	/**
	 * Sends two committed requests: one deletes the parent documents by id, and a second deletes
	 * by query every child whose _root_ holds one of those ids. Unlike insert, it never checks
	 * that the collection exists, and an empty list returns true without touching the error code.
	 */
	public boolean deleteContacts(long domainId, String tenantSocketUrl, List<String> idSet) {
		log.debug("SCC - Deleting SCC contacts for domainId[%s] in SOLR - count: %s", domainId, idSet.size());
		if (idSet.isEmpty())
			return true;

		nErrorNum = -1; // reset error code
		try {
			if (server == null) {
				tenantCollection = "tenant_" + domainId;
				this.tenantSocketUrl = tenantSocketUrl; 
				getSolrServer(this.tenantSocketUrl);
			}
			UpdateRequest updateRequest = new UpdateRequest();
			updateRequest.setBasicAuthCredentials(SOLR_USER,SOLR_PASS);
			updateRequest.setAction(AbstractUpdateRequest.ACTION.COMMIT, HARDCOMMIT, HARDCOMMIT); // delete specified parents
			updateRequest.deleteById(idSet);
			UpdateResponse rsp = updateRequest.process(server);

			log.debug("SCC - SOLR contact list deleteById status for domainId[%s]: %s", domainId, rsp.getStatus());

			// NOTE: contact has children, each child has a field "_root_" that is a parent id reference
			String delete_listString = createSpacedQueryString(idSet); 
			// "id1 id2 id3"
			if (delete_listString != null && delete_listString.length() > 0) {
				// For the ids a and b:c the list is "a b\:c", giving _root_:(a b\:c), which
				// matches a child of either parent.
				String query = String.format("_root_:(%s)", delete_listString);
				updateRequest = new UpdateRequest();
				updateRequest.setBasicAuthCredentials(SOLR_USER,SOLR_PASS);
				updateRequest.setAction(AbstractUpdateRequest.ACTION.COMMIT, HARDCOMMIT, HARDCOMMIT);
				updateRequest.deleteByQuery(query); // delete children that have parent_id as specified
				rsp = updateRequest.process(server);
				log.debug("SCC - SOLR contact list deleteByQuery for (child) status for domaindId[%s]: %s", domainId, rsp.getStatus());
			}
		} catch (Exception ex) {
			nErrorNum = 3;
			log.exception(ex, "Exception deleting SCC contacts for collection[%s]", tenantCollection);
			return false;
		}

		return true;
	}

	/**
	 * Escapes each id and joins them with single spaces; the trim drops only the trailing space,
	 * and a list whose ids are all empty strings yields "".
	 */
	private String createSpacedQueryString(List<String> t) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < t.size(); i++) {
			sb.append(escapeTerm(t.get(i))).append(" ");
		}
		return sb.toString().trim();
	}

	/**
	 * Null passes through; any other value has Solr query syntax characters backslash-escaped, so
	 * an id or email holding ':' or a space stays a single term.
	 */
	private static String escapeTerm(String value) {
		return value == null ? null : ClientUtils.escapeQueryChars(value);
	}

}
