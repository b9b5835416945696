/*
 * Carries name/value pairs and turns them into JSON arrays of objects and back. toJsonArray writes
 * one {"name", "value"} object per attribute in list order, and parseAttributes reads such an
 * array back into a new list.
 */
package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A name and a value, sent as {"name": ..., "value": ...}.
 */
class Attribute {
	private final String name;
	private final String value;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * A null list gives an empty array.
	 */
	public static JSONArray toJsonArray(List<Attribute> attributes) {
		JSONArray array = new JSONArray();
		if (attributes != null) {
			for (Attribute attribute : attributes) {
				try {
					// org.json leaves out a key whose value is null, so a null value is not
					// written; a null name makes put throw, and that attribute is logged and
					// dropped.
					array.put(new JSONObject().put("name", attribute.name).put("value", attribute.value));
				} catch (JSONException e) {
					AgentLog.error("PlacedAgent", "Failed to convert Attribute to JSON. ", e);
				}
			}
		}
		return array;
	}

	/**
	 * Parses an array written by toJsonArray. Bad JSON throws IllegalArgumentException.
	 */
	public static List<Attribute> parseAttributes(String json) {
		List<Attribute> attributes = new ArrayList<Attribute>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// A missing "value" key reads back as null, matching how toJsonArray leaves out
				// null values; a missing "name" throws.
				attributes.add(new Attribute(object.getString("name"), object.optString("value", null)));
			}
		} catch (JSONException e) {
			// Rethrown unchecked so callers need no try, with the input kept in the message.
			throw new IllegalArgumentException("Bad attribute JSON: " + json, e);
		}
		return attributes;
	}
}
