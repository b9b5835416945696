/*
 * Sends JSON-oriented HTTP requests over HttpURLConnection. Callers configure an instance with the
 * chained setCredentials and addParameter calls, then call fetchJson for a GET that parses the
 * body, or delete for a DELETE that reports success. Credentials and parameters stay on the
 * instance and apply to every later request. Each request opens and disconnects its own
 * connection. Failures are logged and returned as null or false rather than thrown.
 */
package com.almeren.client.android.persistent;

import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.almeren.client.android.persistent.encoding.Base64Compat;

public class JsonHttpClient {
	private static final String TAG = "c";
	private String authHeader = null;
	/**
	 * Query parameters for fetchJson. A HashMap gives no fixed key order, and adding an existing
	 * key replaces its value.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	private void disableKeepAliveOnOldSdk() {
		// Below API level 8 this sets a JVM-wide property, so keep-alive is disabled for every
		// connection in the process, not just this client's.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
			System.setProperty("http.keepAlive", "false");
	}

	private String buildQueryString() {
		// Joins entries as key=value& with a trailing ampersand and no URL encoding, so callers
		// must pass encoded values. For example {version=1} gives "version=1&", and no parameters
		// gives "".
		String queryStr = "";
		for (String key : params.keySet()) {
			queryStr += key + "=" + params.get(key) + "&";
		}
		return queryStr;
	}

	public JsonHttpClient setCredentials(String username, String password) {
		if (username == null || password == null) {
			throw new IllegalArgumentException(" username or password is null");
		}
		// Builds a Basic auth header from "username:password" encoded without line wraps. A line
		// break would corrupt the header.
		this.authHeader = "Basic "
				+ Base64Compat.encode((username + ":" + password).getBytes(), Base64.NO_WRAP);
		return this;
	}

	public boolean delete(String url) {
		boolean retVal = false;
		HttpURLConnection conn = null;
		try {
			URL baseUrl = new URL(url);
			conn = (HttpURLConnection) baseUrl.openConnection();
			disableKeepAliveOnOldSdk();

			conn.setRequestMethod("DELETE");
			conn.setRequestProperty("Content-length", "0");
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			if (this.authHeader != null) {
				conn.setRequestProperty("Authorization", this.authHeader);
			}
			conn.setRequestProperty("Accept", "application/json");
			conn.connect();

			int status = conn.getResponseCode();

			// Only 200 and 201 count as success. Every other status, including 204, leaves the
			// result false.
			switch (status) {
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_CREATED:
				retVal = true;
			}

		} catch (MalformedURLException ex) {
			PlacedLog.error(TAG, "Malformed url: " + url, ex);
		} catch (IOException ex) {
			PlacedLog.error(TAG, "IOException", ex);
		} catch (Exception ex) {
			PlacedLog.error(TAG, "Unknown exception", ex);
		} finally {
			// Also on the error paths, so no connection is left open.
			if (conn != null)
				conn.disconnect();
		}
		return retVal;
	}

	public JsonHttpClient addParameter(String key, String value) {
		this.params.put(key, value);
		return this;
	}

	public JSONObject fetchJson(String url) {
		JSONObject retval = null;
		HttpURLConnection conn = null;
		try {
			// The "?" is always appended, so with no parameters the URL ends in a bare "?".
			URL baseUrl = new URL(url + "?" + buildQueryString());
			conn = (HttpURLConnection) baseUrl.openConnection();
			disableKeepAliveOnOldSdk();

			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-length", "0");
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			if (this.authHeader != null) {
				conn.setRequestProperty("Authorization", this.authHeader);
			}
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-type", "application/json");
			conn.connect();

			int status = conn.getResponseCode();

			switch (status) {
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_CREATED:
				// The body is read only for 200 or 201, and each line is rejoined with a newline
				// before parsing.
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line+"\n");
				}
				br.close();
				// The body must be a single JSON object. An array or malformed text throws
				// JSONException, which is caught below and leaves the result null.
				retval = new JSONObject(sb.toString());
			}

		} catch (org.json.JSONException ex) {
			PlacedLog.error(TAG, "Bad json response from server: " + url, ex);
		} catch (MalformedURLException ex) {
			PlacedLog.error(TAG, "Malformed url: " + url, ex);
		} catch (IOException ex) {
			PlacedLog.error(TAG, "IOException", ex);
		} catch (Exception ex) {
			PlacedLog.error(TAG, "Unknown exception", ex);
		} finally {
			// Disconnecting also closes the response stream when reading it threw.
			if (conn != null)
				conn.disconnect();
		}
		return retval;
	}
}
