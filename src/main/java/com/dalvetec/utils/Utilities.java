package com.dalvetec.utils;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.dalvetec.data.Tenant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Utilities {

	private static LoggerI log = Log5jImp.getInstance();

	/**
	 * placeholder, currently does nothing
	 */
	public static void loadLocalVariables() {
	}

	/**
	 * Helper method to generate the token for basic authentication
	 * 
	 * @param username
	 *            the user name
	 * @param password
	 *            the password
	 * @return the Base64 encoded "username:password", or "" if either is empty or encoding fails
	 */
	public static String generateHeader(String username, String password) {
		String basicAuthorizationToken = "";

		// A null username or password throws a NullPointerException here. An empty one returns ""
		// without encoding.
		if (username.isEmpty() || password.isEmpty()) {
			return basicAuthorizationToken;
		}

		try {

			// For example, "ann" and "pw" become "ann:pw", which is the form basic authentication
			// expects before encoding.
			String auth = String.format("%1$s:%2$s", username, password);
			// getBytes() uses the platform default charset, so non-ASCII credentials can encode
			// differently on different JVMs.
			basicAuthorizationToken = Base64.encodeBase64String(auth.getBytes());

			if (basicAuthorizationToken.contains(" ")) {
				basicAuthorizationToken.replace(" ", "");
			}

		} catch (Exception ex) {
			basicAuthorizationToken = "";
		}

		return basicAuthorizationToken;

	}

	/**
	 * log output to stdout
	 */
	public static void print(String txt) {

		System.out.println(txt);

	}

	/**
	 * Reads the whole input stream line by line and closes it
	 * 
	 * @return the text read, each line followed by "\n"
	 */
	public static String convertStreamToString(InputStream inputStream) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			// readLine drops line terminators, and each line gets "\n" back. So "\r\n" input comes
			// out as "\n", and a last line with no terminator still gains one.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// After a read error, whatever text was read before it is still returned.
			e.printStackTrace();
		} finally {
			try {
				// The caller's stream is closed here whether or not the read succeeded.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Parses the tenants in the "array" field of the result
	 * 
	 * @param resultObj
	 */
	public static ConcurrentLinkedQueue<Tenant> parseResult(JSONObject resultObj) {

		ConcurrentLinkedQueue<Tenant> listOfTenantsToInitializeForForcedSync = new ConcurrentLinkedQueue<Tenant>();

		log.debug("");
		log.debug("parsing tenant for forced sync");
		log.debug("");

		try {

			// If the "array" field is missing or is not an array, this throws and an empty queue
			// is returned.
			JSONArray arr = resultObj.getJSONArray("array");

			for (int i = 0; i < arr.length(); i++) {

				try {
					if (arr.get(i) == null) {
						continue;
					}
					// A non-object entry or a missing or mistyped field throws JSONException. That
					// skips only this entry, because the catch sits inside the loop.
					JSONObject items = arr.getJSONObject(i);

					// must wrap each entry in try catch otherwise entire set will throw and fail
					// to load
					Tenant tenant = new Tenant();
					tenant.setId(items.getLong( "five9id" ));
					tenant.setName(items.getString( "name" ));
					tenant.setDomain_id(items.getLong( "five9domainid" ));
					tenant.setAccount_id(items.getLong( "five9accountid" ));
					tenant.setPartition_id(items.getLong( "five9partitionid" ));
					
					log.debug("  - tenant " + items.getString( "name" ));

					listOfTenantsToInitializeForForcedSync.add(tenant);

				} catch (JSONException ex) {
					log.debug("Exception parsing tenant");
				}
			}

		} catch (JSONException e) {
			log.exception(e, "Exception parsing item");
		}

		return listOfTenantsToInitializeForForcedSync;
	}

	public static String getDateDisplay() {
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTimeInMillis(System.currentTimeMillis());
		// Calendar.MONTH is zero-based, so January is 0 and needs the +1.
		int month = rightNow.get(Calendar.MONTH) + 1;
		int day = rightNow.get(Calendar.DAY_OF_MONTH);
		int year = rightNow.get(Calendar.YEAR);

		int hour = rightNow.get(Calendar.HOUR_OF_DAY);
		int minutes = rightNow.get(Calendar.MINUTE);

		// The result has the form MM/dd/yyyy HH:mm in the default time zone. Every part except the
		// year is padded to two digits.
		String retString = (month < 10 ? "0" : "") + month + "/" + (day < 10 ? "0" : "") + day + "/" + (year < 10 ? "0" : "") + year + " " + (hour < 10 ? "0" : "") + hour + ":" + (minutes < 10 ? "0" : "") + minutes;

		return retString;
	}

	public static int intVal(Integer s) {
		return null == s ? 0 : s.intValue();
	}
	public static int intVal(Object s) {
		// A non-null value that is not a String throws ClassCastException. Non-numeric text throws
		// NumberFormatException.
		return null == s ? 0 : Integer.parseInt((String) s);
	}
	public static long longVal(Long s) {
		return null == s ? 0 : s.longValue();
	}
	public static long longVal(Object s) {
		// This follows the same rules as intVal(Object), but parses to a long.
		return null == s ? 0 : Long.parseLong((String) s);
	}
	public static String stringVal(String s) {
		return null == s ? "" : s;
	}
	public static String stringVal(Object s) {
		return null == s ? "" : String.valueOf((String) s);
	}
	/**
	 * Return String from JSONObject
	 * @param obj
	 * @param field
	 * @return the field's value, or null if missing or unreadable
	 */
	public static String getStringFromJSONObject(JSONObject obj, String field) {
		if ( null != obj ) {
			if ( obj.has(field) ) {
				try {
					// A value that is not a String throws ClassCastException, which this catch
					// does not handle.
					return (String)obj.get(field);
				} catch (JSONException e) {
					log.exception(e, "Exception in retrieving this JSONObject String field[%s]", field);
				}
			}
		}
		return null;
	}
	
	/**
	 * Return JSONObject from JSONObject
	 * @param obj
	 * @param field
	 * @return the field's value, or null if missing or unreadable
	 */
	public static JSONObject getJSONObjectFromJSONObject(JSONObject obj, String field) {
		if ( null != obj ) {
			if ( obj.has(field) ) {
				try {
					// A value that is not a JSONObject, such as an array, throws
					// ClassCastException, which is not caught here.
					return (JSONObject) obj.get(field);
				} catch (JSONException e) {
					log.exception(e, "Exception in retrieving this JSONObject field[%s]", field);
				}
			}
		}
		return null;
	}
}
