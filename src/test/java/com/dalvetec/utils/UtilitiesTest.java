/*
 * Checks the static helpers of Utilities after loading sync.properties once for the class. It
 * covers the auth header, reading a stream, parsing a JSON tenant list, the date display and
 * null-tolerant value conversions.
 */
package com.dalvetec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvetec.data.Tenant;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class UtilitiesTest {

	@BeforeClass
	public static void settings() {
		StartupProperties.createInstance("sync.properties");
	}

	@Test
	public void basicAuthHeaderEncodesUserAndPassword() {
		assertEquals("YW5uOnB3", Utilities.generateHeader("ann", "pw"));
		// An empty password gives an empty header rather than an encoded pair.
		assertEquals("", Utilities.generateHeader("ann", ""));
	}

	@Test
	public void streamIsReadLineByLineAndClosed() {
		final boolean[] closed = { false };
		// The anonymous subclass records close() so the test can check that convertStreamToString
		// closes the stream. The "\r\n" comes back as "\n", and the last line also ends in "\n".
		ByteArrayInputStream in = new ByteArrayInputStream("a\r\nb".getBytes(StandardCharsets.UTF_8)) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		assertEquals("a\nb\n", Utilities.convertStreamToString(in));
		assertTrue(closed[0]);
	}

	@Test
	public void forcedSyncTenantsSkipABadEntry() {
		// Of three entries, only the complete object becomes a Tenant; the one without ids and the
		// plain string are skipped. The partition id comes from five9partitionid (13), not
		// five9accountid (12).
		JSONObject result = new JSONObject("{\"array\":[" 
				+ "{\"five9id\":1,\"name\":\"acme\",\"five9domainid\":11,\"five9accountid\":12,\"five9partitionid\":13},"
				+ "{\"five9id\":2,\"name\":\"broken\"}," 
				+ "\"not an object\"]}");
		ConcurrentLinkedQueue<Tenant> tenants = Utilities.parseResult(result);
		assertEquals(1, tenants.size());
		Tenant tenant = tenants.peek();
		assertEquals("acme", tenant.getName());
		assertEquals(11, tenant.getDomain_id());
		assertEquals(13, tenant.getPartition_id());

		// Without an "array" key, the result is an empty queue.
		assertTrue(Utilities.parseResult(new JSONObject("{}")).isEmpty());
	}

	@Test
	public void dateAndValueHelpers() {
		// Expects two digits, two digits, a four-digit year, then hours and minutes.
		assertTrue(Utilities.getDateDisplay().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
		// null converts to 0 and to "", "42" parses to 42, and a missing JSON key gives null.
		assertEquals(0, Utilities.intVal((Object) null));
		assertEquals(42L, Utilities.longVal((Object) "42"));
		assertEquals("", Utilities.stringVal((Object) null));
		JSONObject obj = new JSONObject("{\"s\":\"v\",\"o\":{\"k\":1}}");
		assertEquals("v", Utilities.getStringFromJSONObject(obj, "s"));
		assertEquals(1, Utilities.getJSONObjectFromJSONObject(obj, "o").getInt("k"));
		assertEquals(null, Utilities.getStringFromJSONObject(obj, "missing"));
	}
}
